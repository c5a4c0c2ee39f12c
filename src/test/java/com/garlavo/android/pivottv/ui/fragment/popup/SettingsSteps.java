package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/**
 * A user's steps around the settings dialog, shared by the phone and the tablet tests.
 */
final class SettingsSteps {

    private final AppHost mHost;

    SettingsSteps(AppHost host) {
        mHost = host;
    }

    /**
     * Taps the header's settings button and answers the settings dialog's window once shown.
     */
    View openSettings() {
        mHost.click(R.id.main_header_view_right_btn_settings);
        assertTrue(mHost.runUntil(() -> settings() != null && settings().getView() != null
                && settings().getView().getHeight() > 0, 10000));
        return window(settings());
    }

    SettingsFragment settings() {
        return (SettingsFragment) fragment(SettingsFragment.class.getSimpleName());
    }

    Fragment fragment(String tag) {
        return ((FragmentActivity) mHost.top()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View window(Fragment dialogFragment) {
        return ((DialogFragment) dialogFragment).getDialog().getWindow().getDecorView();
    }

    /**
     * Taps the visible view of the given id in a dialog's window, and lets the app run.
     */
    void tap(View window, int id) {
        View view = window.findViewById(id);
        assertNotNull(view);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        mHost.run(300);
    }

    /**
     * After a sign-out: the sign-in screen is on top, and the screen below, which held the
     * settings, has no loading dialog left open.
     */
    void assertAtSignInWithNoLoadingDialog(FragmentActivity below) {
        mHost.runUntil(AdobePassActivity.class);
        for (Fragment f : below.getSupportFragmentManager().getFragments()) {
            assertFalse(f.toString(), f instanceof LoadingDialog);
        }
    }

    /**
     * The local server's answer code to a token login with the given token.
     */
    static String serverTokenLogin(String token) throws Exception {
        String page = read(new URL(LocalServer.BASE + "account/secure/login?token=" + token));
        Matcher code = Pattern.compile("<code>([^<]*)</code>").matcher(page);
        assertTrue(page, code.find());
        return code.group(1);
    }

    /**
     * Saves the top screen with its open dialogs drawn where the window manager places them
     * (gravity and offsets, kept inside the display).
     */
    void screenshot(String path) throws Exception {
        View screen = mHost.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Fragment f : ((FragmentActivity) mHost.top()).getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog == null || !dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int h = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = h == Gravity.RIGHT ? screen.getWidth() - view.getWidth() - lp.x
                    : h == Gravity.LEFT ? lp.x : (screen.getWidth() - view.getWidth()) / 2 + lp.x;
            int top = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? lp.y
                    : (screen.getHeight() - view.getHeight()) / 2 + lp.y;
            // The window manager keeps a window inside the display.
            left = Math.max(0, Math.min(left, screen.getWidth() - view.getWidth()));
            top = Math.max(0, Math.min(top, screen.getHeight() - view.getHeight()));
            canvas.save();
            canvas.translate(left, top);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
