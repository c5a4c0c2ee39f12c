package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.common.application.extra.Extras;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start's jobs that both devices do alike, and its steps; the device classes say what
 * differs.
 */
public abstract class StartJobs {

    static final String[] TABS = {"Home", "Videos", "Live", "Schedule", "Chat"};

    /** Checks what ConfigManager holds of the device's asset config, its templates expanded. */
    protected abstract void assertAssetConfig();

    /** Also issue 2: the device's asset config is in ConfigManager, its templates expanded. */
    @Test
    public void startsFromTheAssetConfigToTheSignIn() throws Exception {
        AppHost host = AppHost.launch();
        AdobePassActivity signIn = host.runUntil(AdobePassActivity.class);
        assertTrue(signIn.getIntent().getBooleanExtra(Extras.key(K.ADOBEPASS.IS_FROM_SPLASH), false));
        assertAssetConfig();
    }

    /** Back on the main screen asks to exit, and Yes finishes it. */
    static void assertBackAsksToExit(AppHost host, FragmentActivity main) {
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit PivotTV?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(main.isFinishing());
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
