/*
 * Each test builds a SkinInfo with the id green through skin(), passes it to the application's
 * applySkin through apply(), and checks the result code its callback reports. apply() keeps the
 * test thread waiting while it drains the paused Robolectric main looper, so callbacks posted
 * there get to run. setUp starts LocalServer first, since every skin link points at it.
 */
package com.garlavo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.widget.NLButton;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.task.BaseInstallTask;
import com.garlavo.theme.skin.widget.NLWidgetIdReadable;
import com.garlavo.theme.task.DownloadTask;
import com.garlavo.theme.util.ThemeFileUtil;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link SkinExampleApplication}: the skin zip served under /skins/ is downloaded, installed
 * and applied to an NLButton; a skin whose MD5 does not match is refused, and a missing zip fails
 * the download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SkinExampleApplication.class)
public class SkinExampleTest {

    private static final String LINK = LocalServer.BASE + "skins/green.zip";
    /** MD5Util's digest of the installed green.zip */
    private static final String MD5 = "b0b0070e28f60c526364a5bf57416c5c";

    private SkinExampleApplication mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        mApp = (SkinExampleApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void installedSkinRecoloursNLButton() throws Exception {
        // The test takes 0 as success; the button is built only afterwards, so its attribute
        // lookups run with the skin applied.
        assertEquals(0, apply(skin(LINK, MD5)));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/ic_launcher")
                .addAttribute(android.R.attr.textColor, "@color/epg_title_text_color")
                .build();
        NLButton button = new NLButton(mApp, attrs);
        assertEquals(0xFFFFEB3B, button.getCurrentTextColor());
        assertTrue(button.getBackground() instanceof NLWidgetIdReadable);
        // One sampled pixel tells the skin's bitmap from the app's own ic_launcher.
        assertEquals(0xFF2E7D32, ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(3, 3));
    }

    @Test
    public void skinWithWrongMd5IsRefused() throws Exception {
        assertEquals(BaseInstallTask.S_MD5_NOT_MATCHING, apply(skin(LINK, "0123456789abcdef0123456789abcdef")));
        // The refused zip leaves the install folder empty.
        assertEquals(0, ThemeFileUtil.getSkinInstallStorage(mApp).list().length);
    }

    @Test
    public void missingZipFailsTheDownloadAndLeavesNoFile() throws Exception {
        SkinInfo skin = skin(LocalServer.BASE + "skins/missing.zip", MD5);
        assertEquals(DownloadTask.S_DOWNLOAD_ERROR, apply(skin));
        assertFalse(SkinManager.isDownloaded(skin));
    }

    private static SkinInfo skin(String link, String md5) {
        SkinInfo skin = new SkinInfo();
        skin.setId("green");
        skin.setLink(link);
        skin.setMd5(md5);
        return skin;
    }

    private int apply(SkinInfo skin) throws InterruptedException {
        // -1 means no answer yet, so a real -1 from the callback would look like a timeout.
        AtomicInteger result = new AtomicInteger(-1);
        mApp.applySkin(skin, result::set);
        // Polls for up to 10 s with 20 ms sleeps; on timeout -1 comes back and the caller's
        // assertion fails.
        for (long end = System.currentTimeMillis() + 10000; result.get() == -1 && System.currentTimeMillis() < end; ) {
            // Under Robolectric the main looper is paused, so callbacks posted to it run only when
            // idle() drains it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
