package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;

import java.net.URL;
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
        String page = AppHost.read(new URL(LocalServer.BASE + "account/secure/login?token=" + token));
        Matcher code = Pattern.compile("<code>([^<]*)</code>").matcher(page);
        assertTrue(page, code.find());
        return code.group(1);
    }
}
