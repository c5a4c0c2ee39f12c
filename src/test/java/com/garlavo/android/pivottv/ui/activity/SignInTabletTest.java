/*
 * Launches the app on a tablet configuration, signs in through the TV provider whose id is given,
 * and waits for the tablet main screen. The test then waits for the provider's logo to be shown as
 * a loaded bitmap. It checks the bitmap's width and one pixel so the image is known to be this
 * provider's, and saves a screenshot.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sign-in on a tablet, from the app's start: a TV provider's login to the tablet main screen
 * with the provider's logo (the free-preview login is AppHost.launchSignedIn, which the tablet
 * tests run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class SignInTabletTest {

    @Test
    public void providerSignInReachesMainScreenWithItsLogo() throws Exception {
        AppHost host = AppHost.launchSignedInWithProvider("localsatellite");

        MainActivityTablet main = host.runUntil(MainActivityTablet.class);
        ImageView logo = (ImageView) main.findViewById(R.id.main_header_view_right_btn_adobe_logo);
        // The logo loads after the screen shows. Waiting until it is a BitmapDrawable also makes
        // the cast below hold.
        assertTrue(host.runUntil(() -> logo.isShown() && logo.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // localsatellite_m_2.png, 160 x 60.
        assertEquals(160, bitmap.getWidth());
        // The pixel at (80, 30), the centre of a 160 × 60 image.
        assertEquals(0xff28a046, bitmap.getPixel(80, 30));
        AppHost.screenshot(main.getWindow().getDecorView(), "target/signin-provider-main-tablet.png");
    }
}
