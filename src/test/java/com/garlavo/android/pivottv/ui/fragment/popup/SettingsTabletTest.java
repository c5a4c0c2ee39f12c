/*
 * Runs the settings jobs on a landscape tablet with its own provider. Reminders are set by calling
 * the schedule's own reminder method directly on guide entries, not through a list. The remove
 * choices open as a separate dialog beside the settings. The list of shows is a dialog tagged by
 * its class name, and it replaces the settings while it is open.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.PivotDateUtil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings jobs on a tablet, where the reminder choices are a side dialog beside the panel
 * and the list of shows is a dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class SettingsTabletTest extends SettingsJobs {

    /**
     * This tag finds the list-of-shows dialog, both while waiting for it and when closing it.
     */
    private static final String LIST = RemoveNotificationTablet.class.getSimpleName();

    @Override
    protected String device() {
        return "tablet";
    }

    @Override
    protected String provider() {
        return "localsatellite";
    }

    /**
     * Sets reminders for the first shows that start in more than an hour, through the schedule's
     * own call and "Yes" on its prompt.
     */
    @Override
    protected List<String> setReminders(int count) {
        List<String> names = new ArrayList<>();
        // Entries are taken in guide order, and reminders stop being added once count names are
        // collected. If too few entries qualify, the count check below fails.
        for (EPGs.EPG epg : CustomData.getCurrentInstance().getEPGs()) {
            if (names.size() < count
                    && PivotDateUtil.getEpgLocalTime(epg.getStartTime()) > System.currentTimeMillis() + 3600000) {
                // The completion callback is left empty. The prompt is answered below instead.
                AssistUtil.addNotification(mHost.top(), epg, () -> { });
                AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(prompt.isShowing());
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                mHost.run(100);
                names.add(epg.getName_EN_US());
            }
        }
        // The store must hold exactly count reminders after all the prompts are confirmed.
        assertEquals(count, CustomData.getCurrentInstance().getNotificationList().size());
        return names;
    }

    /** The side dialog holds the two choices alone. */
    @Override
    protected View openRemovePage(View settings) {
        tap(settings, R.id.fragment_settings_item_remove_notification);
        // The side dialog is found by its holder class's simple name as its tag.
        Fragment holder = fragment(SettingsFragment.RemoveNotificationHolder.class.getSimpleName());
        assertNotNull(holder);
        // Only these two texts, in this order, may appear in the side dialog.
        assertEquals(List.of("Remove all reminders", "Choose from the list of shows"),
                AppHost.texts(window(holder)));
        return window(holder);
    }

    @Override
    protected ListView openReminderList(View page) {
        tap(page, R.id.fragment_settings_item_remove_notification_list_container);
        // Opening the list also closes the settings, so the test waits for both conditions.
        assertTrue(mHost.runUntil(() -> fragment(LIST) != null && settings() == null, 10000));
        // The list view is found in the dialog fragment's own view.
        return (ListView) fragment(LIST).getView().findViewById(R.id.fragment_remove_notification_list);
    }

    @Override
    protected void closeReminderList() {
        // The close button is tapped inside the list dialog's window, where it is visible.
        tap(window(fragment(LIST)), R.id.fragment_adobe_pass_close_btn);
        // The list is closed only once its fragment is gone.
        assertTrue(mHost.runUntil(() -> fragment(LIST) == null, 10000));
    }
}
