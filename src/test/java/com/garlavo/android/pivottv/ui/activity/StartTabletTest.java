/*
 * Runs the tablet start checks in a landscape tablet configuration through the shared StartJobs
 * steps, and overrides assertAssetConfig with the tablet's own expected config values. The test
 * launches signed in, compares the header's tab buttons with TABS by position, then opens each tab
 * by id and checks which fragment fills the content area. It ends with the shared check that back
 * on the main screen asks to exit.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.ui.fragment.HomeFragmentTablet;
import com.garlavo.android.pivottv.ui.fragment.OnDemandFragmentTablet;
import com.garlavo.android.pivottv.ui.fragment.live.LiveContentFragment;
import com.garlavo.android.pivottv.ui.fragment.live.ScheduleFragmentTablet;
import com.garlavo.android.pivottv.ui.fragment.live.ShareFragmentTablet;
import com.garlavo.android.pivottv.ui.fragment.live.WatchLiveFragmentTablet;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start on a tablet: the splash chain to the sign-in or the main screen, its tab buttons and
 * exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class StartTabletTest extends StartJobs {

    /** The tablet's page classes, tab icon and features feed template. */
    @Override
    protected void assertAssetConfig() {
        // Each value is read from ConfigManager as loaded for this configuration, so a changed
        // entry in the tablet config fails here before any screen test runs.
        assertEquals(HomeFragmentTablet.class.getName(), ConfigManager.getValue("content", "home"));
        assertEquals(ScheduleFragmentTablet.class.getName(),
                ConfigManager.getValue("child", "schedule"));
        // Index 2 is the third tab of the "main" group, the one the loop below opens with the id
        // "live".
        assertEquals("main_header_view_tab_live",
                ConfigManager.getTabs("main").get(2).getParams().get("tab_icon"));
        assertEquals("http://localhost:18080/solr/select?cat=features",
                ConfigManager.getValue("featuresFeedUrl"));
    }

    @Test
    public void signedInMainScreenTabsSwitchPagesAndBackAsksToExit() throws Exception {
        // The top activity must be the tablet main activity; the cast fails the test on any other.
        AppHost host = AppHost.launchSignedIn();
        MainActivityTablet main = (MainActivityTablet) host.top();
        assertEquals("viewer@example.com", PreviewAccount.getInstance().getUserName());
        assertFalse(main.findViewById(R.id.main_header_view_right_btn_adobe_logo).isShown());
        ViewGroup buttons = main.findViewById(R.id.main_header_view_container_center_btn_group);
        // There is one radio button per TABS entry, in the same order, so the labels are compared
        // index by index.
        assertEquals(TABS.length, buttons.getChildCount());
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(TABS[i], ((RadioButton) buttons.getChildAt(i)).getText().toString());
        }
        // Home is the page on show before any tab is opened.
        assertEquals(HomeFragmentTablet.class, page(main).getClass());

        // The pages and ids arrays are parallel: opening ids[i] must show pages[i].
        Class<?>[] pages = {HomeFragmentTablet.class, OnDemandFragmentTablet.class,
                WatchLiveFragmentTablet.class, ScheduleFragmentTablet.class,
                ShareFragmentTablet.class};
        String[] ids = {"home", "videos", "live", "schedule", "chat"};
        // The order opens every other tab first and ends on home (index 0), so home is also
        // checked after being replaced. For example, i = 2 opens "live" and expects
        // WatchLiveFragmentTablet.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            host.openTab(ids[i]);
            Fragment page = page(main);
            // A LiveContentFragment only wraps the page, so the class compared is the child it
            // holds in child_fragment.
            if (page instanceof LiveContentFragment) {
                page = page.getChildFragmentManager().findFragmentById(R.id.child_fragment);
            }
            assertEquals(pages[i], page.getClass());
        }

        // The shared helper checks that back asks to exit rather than closing the activity.
        assertBackAsksToExit(host, main);
    }
}
