/*
 * Runs the settings jobs on a phone screen. It signs in through its own provider, sets reminders
 * through the Schedule tab's list, and shows the remove choices inside the settings window itself.
 * The list of shows opens as NotificationActivity and is left through its close button, back to
 * MainActivity.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.activity.MainActivity;
import com.garlavo.android.pivottv.ui.activity.NotificationActivity;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings jobs on a phone, where the reminder choices are the dialog's second page and the
 * list of shows is a screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPhoneTest extends SettingsJobs {

    @Override
    protected String device() {
        return "phone";
    }

    @Override
    protected String provider() {
        return "localcable";
    }

    /**
     * Sets reminders as a user does: the Schedule tab from the logo's menu, the next day, and
     * "Yes" on the prompt of each of its first shows.
     */
    @Override
    protected List<String> setReminders(int count) throws Exception {
        mHost.openTab("schedule");
        ListView list = (ListView) mHost.top().findViewById(R.id.fragment_schedule_epg_listview);
        assertNotNull(list);
        // Taps the schedule's right arrow before the rows are awaited.
        mHost.click(R.id.fragment_schedule_epg_btn_right);
        // At least count rows must exist, so getChildAt(i) finds a view for every row tapped
        // below.
        assertTrue(mHost.runUntil(() -> list.getChildCount() >= count, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            // Each row tap raises a prompt, and the latest alert dialog is the one it just showed.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            mHost.run(100);
            // The name is read from the adapter at the same position. The order of names therefore
            // matches the order of the rows tapped.
            names.add(((EPGs.EPG) list.getAdapter().getItem(i)).getName_EN_US());
        }
        // Exactly count reminders must be stored, so a lost or doubled tap fails here.
        assertEquals(count, CustomData.getCurrentInstance().getNotificationList().size());
        return names;
    }

    @Override
    protected View openRemovePage(View settings) {
        tap(settings, R.id.fragment_settings_item_remove_notification);
        // The choices replace the settings items in the same window, so that window is answered as
        // the page.
        return settings;
    }

    @Override
    protected ListView openReminderList(View page) {
        tap(page, R.id.fragment_settings_item_remove_notification_list_container);
        // The list of shows is a separate activity, and its list view is looked up there.
        NotificationActivity list = mHost.runUntil(NotificationActivity.class);
        return (ListView) list.findViewById(R.id.fragment_remove_notification_list);
    }

    @Override
    protected void closeReminderList() {
        mHost.click(R.id.fragment_adobe_pass_close_btn);
        // The close button returns to the main screen, and the method waits for it.
        mHost.runUntil(MainActivity.class);
    }
}
