/*
 * Runs StartJobs' start test on a phone and adds phone-only checks against the local server. The
 * page-menu test walks every tab from the signed-in main screen and ends on the exit dialog. The
 * other tests reach a splash dialog by replacing the app config feed with put, or by starting
 * offline. awaitDialog runs the app until an alert shows, and tearDown resets the server, so a
 * replaced feed does not reach the next test.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.fragment.HomeFragment;
import com.garlavo.android.pivottv.ui.fragment.OnDemandFragment;
import com.garlavo.android.pivottv.ui.fragment.live.ScheduleFragment;
import com.garlavo.android.pivottv.ui.fragment.live.ShareFragment;
import com.garlavo.android.pivottv.ui.fragment.live.WatchLiveFragment;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The start on a phone: the splash chain to the sign-in or the main screen, the main screen's
 * page menu and exit dialog, and the splash's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPhoneTest extends StartJobs {

    @After
    public void tearDown() {
        LocalServer.reset();
    }

    /** The phone's tab names, home page class and search feed template. */
    @Override
    protected void assertAssetConfig() {
        List<String> texts = new ArrayList<>();
        // The tabs of the "main" group, read in the order the config lists them.
        for (Tab tab : ConfigManager.getTabs("main")) {
            texts.add(tab.getText());
        }
        assertEquals(List.of(TABS), texts);
        assertEquals(HomeFragment.class.getName(), ConfigManager.getValue("content", "home"));
        // The search template has its keyword placeholder filled with "news".
        assertEquals("http://localhost:18080/solr/search?q=news",
                ConfigManager.getValue("searchFeedUrl", null, new String[] {"keyword", "news"}));
    }

    @Test
    public void signedInMainScreenMenuSwitchesPagesAndBackAsksToExit() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        MainActivity main = (MainActivity) host.top();
        assertEquals(HomeFragment.class, page(main).getClass());

        Class<?>[] pages = {HomeFragment.class, OnDemandFragment.class, WatchLiveFragment.class,
                ScheduleFragment.class, ShareFragment.class};
        // Visits each other page, then returns to Home last, so every tab is clicked once and Home
        // is checked after having been left.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            host.click(R.id.main_header_view_container_left);
            // The menu is found as a dialog fragment, opened afresh on each pass.
            ViewGroup items = host.dialog(PagesMenuFragment.class).getView()
                    .findViewById(R.id.page_menu_item_container);
            assertEquals(TABS.length, items.getChildCount());
            AppHost.findText(items, TABS[i]).performClick();
            host.run(200);
            assertEquals(pages[i], page(main).getClass());
        }

        assertBackAsksToExit(host, main);
    }

    @Test
    public void serverDownGivesTheOfflineDialog() throws Exception {
        // Launches with the server unreachable, so the splash can't load its feeds.
        AppHost host = AppHost.launchOffline();
        SplashActivity splash = (SplashActivity) host.top();
        AlertDialog dialog = awaitDialog(host);
        assertEquals(splash.getString(R.string.COMMON_APP_OFF_LINE_ERROR),
                shadowOf(dialog).getMessage().toString());
        // The negative button closes the app: the splash finishes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void invalidAppStopsAtItsDialog() throws Exception {
        // Turns the first true just after <app> and <enable> (whitespace allowed between them)
        // into false; $1 keeps the matched prefix. If the pattern doesn't match, the feed is
        // served unchanged and no dialog comes.
        LocalServer.put("/config/app.xml", appConfig()
                .replaceFirst("(<app>\\s*<enable>)true", "$1false"));
        AppHost host = AppHost.launch();
        AlertDialog dialog = awaitDialog(host);
        assertEquals("This version can no longer be used.", shadowOf(dialog).getMessage().toString());
        // Two seconds on, the app is still at the splash and not finishing: it stops at this
        // dialog.
        host.run(2000);
        assertTrue(host.top() instanceof SplashActivity);
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void systemAlertIsShownBeforeGoingOn() throws Exception {
        LocalServer.put("/config/app.xml", appConfig()
                .replace("</config>", "<sysAlertMsg>Maintenance tonight</sysAlertMsg></config>"));
        AppHost host = AppHost.launch();
        AlertDialog dialog = awaitDialog(host);
        assertEquals("Maintenance tonight", shadowOf(dialog).getMessage().toString());
        // The splash waits while the alert is open.
        host.run(2000);
        assertTrue(host.top() instanceof SplashActivity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissing the alert lets the start go on to the sign-in screen.
        host.runUntil(AdobePassActivity.class);
    }

    private static String appConfig() throws Exception {
        // The unchanged app config from the server's data directory, for tests to edit before they
        // put it.
        return Files.readString(LocalServer.data("config/app.xml").toPath());
    }

    /** Runs the app while the splash's worker thread loads, until a dialog shows. */
    private static AlertDialog awaitDialog(AppHost host) {
        // The splash loads on a worker thread, so the test runs the app until an alert dialog
        // exists.
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
