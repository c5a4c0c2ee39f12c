/*
 * Starts the app signed in on a landscape tablet, opens the schedule tab and finds the EPGView by
 * walking the decor view tree. Private state is read by reflection: the grid's mData for the drawn
 * rows, and the service and fragment listeners so the data-change callback can be wrapped with a
 * counter. Touch helpers send MotionEvents to the grid, to drag it sideways or to tap the leftmost
 * visible cell of a row, which opens a reminder dialog. The tests check the day rows and where
 * programmes loaded after a drag are placed. They also check that reminders set from the grid can
 * be removed one at a time or all at once through the Settings dialogs.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;
import com.garlavo.android.pivottv.ui.fragment.popup.RemoveNotificationTablet;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet Schedule tab, from the app's start signed in: the EPG grid beside the live player,
 * one row a day, and the reminders set from it and removed in the Settings dialogs. The app reads
 * the machine's clock (Robolectric leaves it alone), and so does the local server's schedule.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ScheduleTabletTest {

    /**
     * Set in startSignedIn before every test and shared by all the helpers.
     */
    private AppHost host;

    /**
     * Assigned inside the wait condition in startSignedIn, so it stays null until the schedule's
     * views exist.
     */
    private EPGView grid;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSignedIn() throws Exception {
        host = AppHost.launchSignedIn();
        host.openTab("schedule");
        // The condition assigns grid as a side effect. It holds only once the grid exists and row
        // 0 has cells, and it waits at most 20 seconds.
        assertTrue(host.runUntil(() -> (grid = find(host.top().getWindow().getDecorView())) != null
                && !cells(0).isEmpty(), 20000));
        // One more second of run lets pending work settle before each test begins.
        host.run(1000);
    }

    /**
     * Searches depth first, children in index order, and returns the first EPGView found, or null
     * when the tree has none.
     */
    private static EPGView find(View view) {
        if (view instanceof EPGView) {
            return (EPGView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EPGView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the grid draws. */
    @SuppressWarnings("unchecked")
    private List<EPGRow> rows() {
        try {
            // mData is private to EPGView. It is read again on every call, so the list reflects
            // the latest data the grid holds.
            Field data = EPGView.class.getDeclaredField("mData");
            data.setAccessible(true);
            List<EPGRow> rows = new ArrayList<>();
            for (Object row : (List<Object>) data.get(grid)) {
                rows.add((EPGRow) row);
            }
            return rows;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The value of the object's own field of the name. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and the test fails.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<EPGCell> cells(int row) {
        List<EPGCell> cells = new ArrayList<>();
        for (EPGView.Cell cell : rows().get(row).getCells()) {
            cells.add((EPGCell) cell);
        }
        return cells;
    }

    /**
     * Matches on the English name and returns the first match, or null when the row has not loaded
     * that programme.
     */
    private EPGCell cell(int row, String name) {
        for (EPGCell cell : cells(row)) {
            if (cell.epg.getName_EN_US().equals(name)) {
                return cell;
            }
        }
        return null;
    }

    private void touch(int action, long down, long time, float x, float y) {
        // The event comes from the MotionEvent pool with meta state 0, and is recycled once the
        // grid has handled it.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the grid sideways by the given distance, as a finger would, and lets it load. */
    private void drag(int distance) {
        long down = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f;
        float y = grid.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, down, down, x, y);
        // The moves are 50 px apart and 50 ms apart. For example, a distance of -320 gives six
        // moves ending at x - 300, and the move after the loop covers the last 20 px to end.
        int steps = Math.abs(distance) / 50;
        float end = x + distance;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, down, down + i * 50, x + Math.signum(distance) * i * 50, y);
        }
        // The finger rests before it lifts, so the grid stops where it is let go.
        touch(MotionEvent.ACTION_MOVE, down, down + steps * 50 + 20, end, y);
        touch(MotionEvent.ACTION_MOVE, down, down + steps * 50 + 500, end, y);
        touch(MotionEvent.ACTION_UP, down, down + steps * 50 + 600, end, y);
        // Half a second of run lets the grid settle and start loading what came into view.
        host.run(500);
    }

    /** Taps the grid at the left edge of its cells, in the given row; returns the cell tapped. */
    private EPGCell tapRow(int row) {
        EPGConfiguration c = EPGConfiguration.getInstance();
        // contentX is in content coordinates: 10 px past the left edge of the visible time area,
        // with the horizontal scroll added.
        int contentX = grid.getScrollX() + 10;
        EPGCell tapped = null;
        for (EPGCell cell : cells(row)) {
            // If cells overlap at that point, the last one in the row wins.
            if (cell.getLeft() <= contentX && contentX < cell.getRight()) {
                tapped = cell;
            }
        }
        assertNotNull(tapped);
        // In view coordinates the row indicator column sits on the left, so the same spot is
        // indicatorWidth + 10.
        float x = c.indicatorWidth + 10;
        // The tap goes below the header bar and divider to the middle of the row's indicator
        // height. For row 2 that is barHeight + dividerHeight + 2 * indicatorFullHeight +
        // indicatorHeight / 2, less the vertical scroll.
        float y = c.barHeight + c.dividerHeight + row * c.indicatorFullHeight + c.indicatorHeight / 2f
                - grid.getScrollY();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, down, x, y);
        // A down and an up 50 ms apart with no move between them, so the grid reads it as a tap,
        // not a drag.
        touch(MotionEvent.ACTION_UP, down, down + 50, x, y);
        host.run(200);
        return tapped;
    }

    private AlertDialog dialog() {
        // This is the most recently created dialog; requiring it to be showing keeps an older,
        // closed dialog from passing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void addReminder(int row) {
        EPGCell cell = tapRow(row);
        AlertDialog ask = dialog();
        // The message must name the cell picked above, which shows the tap landed on that cell.
        assertEquals("Remind me when " + cell.epg.getName_EN_US() + " starts?",
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        // The toast confirms the positive button stored the reminder for that programme.
        assertEquals("Reminder set for " + cell.epg.getName_EN_US(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridShowsTheDaysProgrammesAndLoadsMoreAsItScrolls() throws Exception {
        // The screenshot is written under target for inspection only; nothing asserts on it.
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/schedule-tablet-now.png");
        List<EPGRow> rows = rows();
        // Seven rows: today and the six days after it.
        assertEquals(7, rows.size());
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
        assertEquals("Today", rows.get(0).channel.getCode());
        for (int i = 1; i < rows.size(); i++) {
            // Every row after the first is labelled with the short US weekday of the date that
            // many days ahead, taken in the default time zone.
            assertEquals(weekday.format(Date.from(LocalDate.now().plusDays(i).atStartOfDay(ZoneId.systemDefault()).toInstant())),
                    rows.get(i).channel.getCode());
        }
        // The grid opens at the time of day: today's row holds the programme on air, and the
        // other days the same slot of the daily lineup.
        long now = System.currentTimeMillis();
        EPGCell onAir = null;
        for (EPGCell cell : cells(0)) {
            // The cell whose start to end range contains now; if several do, the last one is kept.
            if (cell.startTime <= now && now < cell.endTime) {
                onAir = cell;
            }
        }
        assertNotNull(cells(0).toString(), onAir);
        int width = grid.getWidth() - EPGConfiguration.getInstance().indicatorWidth;
        // The on-air cell must overlap the visible span from scrollX to scrollX plus the width
        // left of the indicator column.
        assertTrue(onAir.getRight() > grid.getScrollX() && onAir.getLeft() < grid.getScrollX() + width);
        for (int i = 0; i < rows.size(); i++) {
            // The same programme name must appear in every day's row, and its channel id must be
            // that row's id.
            assertNotNull("row " + i, cell(i, onAir.epg.getName_EN_US()));
            assertEquals(rows.get(i).channel.getId(), cell(i, onAir.epg.getName_EN_US()).epg.getChannelId());
        }

        // The grid loads the start of the day and the hours around now; a programme of the
        // evening (or, late in the day, of the morning) is loaded when the grid is dragged to it.
        boolean late = LocalTime.now().getHour() >= 20;
        String far = late ? "Kitchen Live" : "Comedy Hour";
        assertNull(cell(0, far));
        // Target is a content x position. Since programmes sit by time of day, 46 half-hours is 23
        // hours into the row and 16 is 8 hours.
        int target = (late ? 16 : 46) * EPGConfiguration.getInstance().barWidth_HalfHour;
        // The grid's data service tells the fragment of the programmes that come in where it looks.
        EPGDataService service = (EPGDataService) field(grid, "mOnLayoutChangedListener");
        EPGDataService.OnDataChangedListener fragment =
                (EPGDataService.OnDataChangedListener) field(field(service, "mCallback"), "onDataChangedListener");
        int[] changes = {0};
        // The fragment keeps its updates through the forward call, while changes counts how many
        // came in.
        service.setOnDataChangedListener(() -> {
            changes[0]++;
            fragment.onDataChanged();
        });
        // Dragging by scrollX - target is meant to leave the scroll at target, with the content
        // following the finger.
        drag(grid.getScrollX() - target);
        // The wait ends only when the far programme is in both the first and the last row and at
        // least one change has been reported.
        assertTrue(host.runUntil(() -> cell(0, far) != null && cell(6, far) != null && changes[0] > 0, 10000));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/schedule-tablet-scrolled.png");
        // A programme is placed by its time of day: the far one, an hour long, from its start.
        assertEquals(target, cell(0, far).getLeft());
        // An hour-long programme spans two half-hour widths from its left edge.
        assertEquals(target + 2 * EPGConfiguration.getInstance().barWidth_HalfHour, cell(0, far).getRight());
        // Every programme loaded sits in the row of its day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < rows.size(); i++) {
            for (EPGCell cell : cells(i)) {
                // A row's channel id is its day as yyyy-MM-dd, so each cell's start, formatted in
                // the default zone, must equal it.
                assertEquals(rows.get(i).channel.getId(), day.format(new Date(cell.startTime)));
            }
        }
    }

    @Test
    public void removeNotificationDialogsRemoveOneAndAll() throws Exception {
        // Rows 1 to 3 are the next three days, so every tapped programme lies ahead of now.
        addReminder(1);
        addReminder(2);
        addReminder(3);
        // The provider must hold one entry per reminder set.
        assertEquals(3, AlertProvider.query(context).size());

        host.click(R.id.main_header_view_right_btn_settings);
        // The path to the per-item list goes Settings, then the remove-notification item, then
        // that holder's list entry, which opens RemoveNotificationTablet.
        host.dialog(SettingsFragment.class).getView().findViewById(R.id.fragment_settings_item_remove_notification)
                .performClick();
        host.dialog(SettingsFragment.RemoveNotificationHolder.class).getView()
                .findViewById(R.id.fragment_settings_item_remove_notification_list_container)
                .performClick();
        View removal = host.dialog(RemoveNotificationTablet.class).getView();
        host.run(200);
        host.screenshotWithDialogs("target/schedule-tablet-remove.png");
        ListView shows = (ListView) removal.findViewById(R.id.fragment_remove_notification_list);
        // One list row for each of the three reminders.
        assertEquals(3, shows.getChildCount());
        // Removing the first row must drop both the adapter and the stored reminders to two.
        shows.performItemClick(shows.getChildAt(0), 0, 0);
        host.run(200);
        assertEquals("The reminder was removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shows.getAdapter().getCount());
        assertEquals(2, AlertProvider.query(context).size());
        // The removal dialog is closed before the same Settings path is walked again for
        // remove-all.
        removal.findViewById(R.id.fragment_adobe_pass_close_btn).performClick();
        host.run(200);

        host.click(R.id.main_header_view_right_btn_settings);
        host.dialog(SettingsFragment.class).getView().findViewById(R.id.fragment_settings_item_remove_notification)
                .performClick();
        host.dialog(SettingsFragment.RemoveNotificationHolder.class).getView()
                .findViewById(R.id.fragment_settings_remove_notification_all).performClick();
        host.run(200);
        assertEquals("All reminders were removed.", ShadowToast.getTextOfLatestToast());
        // The query gives null, not an empty list, once no reminder is left.
        assertNull(AlertProvider.query(context));
        // The alarms stay set, but a removed reminder shows nothing when its alarm fires.
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Every alarm still scheduled is fired by hand, since removing a reminder leaves its alarm
        // in place.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        host.run(200);
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be posted for a removed reminder.
        assertEquals(0, shadowOf(notifications).size());
    }
}
