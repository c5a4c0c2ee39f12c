/*
 * Start checks shared by the device test classes. JUnit runs the inherited test once in each
 * subclass, under that subclass's runner and device qualifiers, and the subclass supplies
 * assertAssetConfig for what is device-specific. The test launches, waits for the sign-in screen
 * reached from the splash, and checks the config values, custom data and live channel feed held
 * after the start. It then waits for the provider grid to fill. Static helpers let subclasses
 * check the exit dialog and read the current page fragment.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.LiveChannel;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The start's jobs that both devices do alike, and its steps; the device classes say what
 * differs.
 */
public abstract class StartJobs {

    /**
     * In the order the page menu lists them; StartPhoneTest indexes into it and matches it to its
     * page classes.
     */
    static final String[] TABS = {"Home", "Videos", "Live", "Schedule", "Chat"};

    /** Checks what ConfigManager holds of the device's asset config, its templates expanded. */
    protected abstract void assertAssetConfig();

    /**
     * The device's asset config is in ConfigManager, its templates expanded; so are
     * the app and lib config feeds, the live channel feed is kept, and the sign-in lists the lib
     * config's providers.
     */
    @Test
    public void startsFromTheAssetConfigToTheSignIn() throws Exception {
        AppHost host = AppHost.launch();
        AdobePassActivity signIn = host.runUntil(AdobePassActivity.class);
        // The default is false, so a sign-in not reached from the splash fails here.
        assertTrue(signIn.getIntent().getBooleanExtra(Extras.key(K.ADOBEPASS.IS_FROM_SPLASH), false));
        assertAssetConfig();

        assertEquals("true", ConfigManager.getValue("isValid"));
        assertEquals("60", ConfigManager.getValue("qosPeriodTime"));
        assertEquals("UA-LOCAL-1", ConfigManager.getValue("gaa"));
        assertEquals(LocalServer.BASE + "live/channel.xml", ConfigManager.getValue("locChannelServer"));
        assertEquals(LocalServer.BASE + "sloc", ConfigManager.getValue("sloc"));
        // The first provider in the whitelist from the lib config.
        assertEquals("localcable", CustomData.getCurrentInstance().getMvpdWhiteList()[0].getId());
        LiveChannel live = CustomData.getCurrentInstance().getLiveChannel();
        assertEquals("2.0", live.getVersion());
        // The item at index 1 is the tablet's, checked on both devices, so the feed is kept whole,
        // not cut down to the device.
        LiveChannel.Item tablet = live.getChannel().getItem()[1];
        assertEquals("ANDROIDTAB", tablet.getType());
        assertEquals(LocalServer.BASE + "media/live/channel.m3u8", tablet.getGroup().getUrl());

        GridView grid = (GridView) signIn.findViewById(R.id.provider_grid);
        // The grid fills after the screen shows, so the test waits for all three providers.
        assertTrue(host.runUntil(() -> grid.getChildCount() == 3, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each provider is named by its image's content description.
            names.add(String.valueOf(grid.getChildAt(i).findViewById(R.id.provider_img).getContentDescription()));
        }
        assertEquals(List.of("Local Cable", "Local Satellite", "Local Fiber"), names);
        assertTrue(AppHost.texts(signIn.getWindow().getDecorView()).contains("I have a free preview account"));
    }

    /** Back on the main screen asks to exit, and Yes finishes it. */
    static void assertBackAsksToExit(AppHost host, FragmentActivity main) {
        main.onBackPressed();
        // The exit dialog is the latest alert shown after back is pressed.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit PivotTV?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's handling run before checking that the activity finishes.
        host.run(100);
        assertTrue(main.isFinishing());
    }

    static Fragment page(FragmentActivity activity) {
        // The current page is whichever fragment sits in the main content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
