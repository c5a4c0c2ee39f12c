/*
 * Drives the phone schedule and its reminders, each test starting signed in on the Schedule tab.
 * The helpers find a programme by name in the list adapter, scroll its row into view, tap it, and
 * answer the dialog it raises. A reminder is then checked in three places: the shadow
 * AlarmManager, the rows AlertProvider stores, and the marker view on the programme's row.
 * Expected times come from LocalDate.now in the system zone, so they match the app only while both
 * use the same clock and zone.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.ui.activity.MainActivityBase;
import com.garlavo.android.pivottv.ui.activity.NotificationActivity;
import com.garlavo.android.pivottv.ui.activity.SplashActivity;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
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
 * The phone schedule and its reminders, from the app's start signed in: the Schedule tab is
 * picked in the logo menu. The local server's lineup starts each day with "Late Night Movie" at
 * midnight, so today's first programme has always started and tomorrow's is still to come (the
 * app reads the machine's clock, which Robolectric leaves alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SchedulePhoneTest {

    /**
     * Starts at midnight each day, so today's is always under way and tomorrow's is always ahead.
     */
    private static final String FIRST = "Late Night Movie";

    /**
     * The boot test expects its reminder's alarm at 2 AM tomorrow.
     */
    private static final String SECOND = "Overnight Music";

    private AppHost host;

    /**
     * The application context, used for the alarm and notification services, for AlertProvider and
     * for the boot broadcast.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startSignedIn() throws Exception {
        host = AppHost.launchSignedIn();
        openSchedule();
    }

    private void openSchedule() throws Exception {
        host.openTab("schedule");
        // The view is checked for null first because list() would otherwise fail while the tab is
        // still loading; the wait ends once the list has a child, or after 10 s.
        host.runUntil(() -> host.top().findViewById(R.id.fragment_schedule_epg_listview) != null
                && list().getChildCount() > 0, 10000);
    }

    private ListView list() {
        return (ListView) host.top().findViewById(R.id.fragment_schedule_epg_listview);
    }

    private TextView title() {
        return (TextView) host.top().findViewById(R.id.fragment_schedule_title);
    }

    /** The programme titles of the shown day. */
    private String names() {
        // Each name is followed by '|', e.g. "Late Night Movie|Overnight Music|…", so the tests
        // can match a programme together with its neighbours, as "|Quick Quiz [Live]|" does.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            sb.append(((EPGs.EPG) list().getAdapter().getItem(i)).getName_EN_US()).append('|');
        }
        return sb.toString();
    }

    /**
     * Works on the adapter, so rows that are not yet drawn are found too; a missing name fails
     * with the whole day listed.
     */
    private int position(String name) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (name.equals(((EPGs.EPG) list().getAdapter().getItem(i)).getName_EN_US())) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + names());
    }

    /** The shown row of the programme, scrolled to. */
    private View row(String name) {
        ListView list = list();
        int position = position(name);
        // setSelection scrolls the row into the attached children, and the 100 ms run lets the
        // list lay it out.
        list.setSelection(position);
        host.run(100);
        // Children are indexed from the first visible row, e.g. adapter position 12 with first
        // visible 10 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(String name) {
        ListView list = list();
        View row = row(name);
        // The adapter position is passed both as the position and as the row id.
        list.performItemClick(row, position(name), position(name));
        host.run(100);
    }

    private boolean marked(String name) {
        // The tips view is shown only on a row that has a reminder.
        return row(name).findViewById(R.id.fragment_schedule_epg_item_tips).getVisibility()
                == View.VISIBLE;
    }

    private AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog has been created, and also when the latest one is no longer
        // showing.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void answer(AlertDialog dialog, int which) {
        // which is one of DialogInterface's BUTTON_ constants; the 200 ms run lets the answer's
        // work finish.
        dialog.getButton(which).performClick();
        host.run(200);
    }

    /** Goes to tomorrow and adds a reminder for the programme, as a user would. */
    private void addReminder(String name) {
        // Only moves right when tomorrow is not already shown, so two reminders in a row stay on
        // the same day.
        if (!title().getText().toString().equals(tomorrowTitle())) {
            host.click(R.id.fragment_schedule_epg_btn_right);
        }
        tap(name);
        AlertDialog ask = dialog();
        assertEquals("Remind me when " + name + " starts?", message(ask));
        answer(ask, DialogInterface.BUTTON_POSITIVE);
    }

    private static String tomorrowTitle() {
        // Weekday name, short month and two-digit day in US English: the title the app shows for
        // days after today.
        return new SimpleDateFormat("EEEE, MMM dd", Locale.US).format(new Date(tomorrowAt(0)));
    }

    private static long tomorrowAt(int hour) {
        // The hour on tomorrow's date in the system zone, in epoch milliseconds; hour 0 is the
        // midnight start of FIRST.
        return LocalDate.now().plusDays(1).atTime(hour, 0).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scheduleListsTodayAndMovesBetweenDays() throws Exception {
        View window = host.top().getWindow().getDecorView();
        AppHost.screenshot(window, "target/schedule-phone-today.png");
        assertEquals("Today", title().getText().toString());
        // Today's list must open with the midnight programme and its next two.
        assertTrue(names(), names().startsWith(FIRST + "|" + SECOND + "|Morning Show|"));
        // a title with square brackets does not break the schedule feed
        assertTrue(names(), names().contains("|Quick Quiz [Live]|"));
        assertTrue(names().endsWith("|Comedy Hour|"));
        List<String> texts = AppHost.texts(row("Comedy Hour"));
        // The row shows the start time in 12-hour form with AM or PM.
        assertTrue(texts.toString(), texts.contains("Comedy Hour") && texts.contains("11:00 PM"));

        host.click(R.id.fragment_schedule_epg_btn_right);
        assertEquals(tomorrowTitle(), title().getText().toString());
        assertTrue(names(), names().startsWith(FIRST + "|" + SECOND + "|"));
        // Moving to another day puts the list back at its top, so the 12:00 AM start of FIRST is
        // on screen.
        assertEquals(0, list().getFirstVisiblePosition());
        assertTrue(AppHost.texts(window).contains("12:00 AM"));
        AppHost.screenshot(window, "target/schedule-phone-tomorrow.png");

        host.click(R.id.fragment_schedule_epg_btn_left);
        assertEquals("Today", title().getText().toString());
        // Today has no day before it: the left button stays put.
        host.click(R.id.fragment_schedule_epg_btn_left);
        assertEquals("Today", title().getText().toString());
    }

    @Test
    public void reminderForAFutureProgrammeRegistersItsAlarm() throws Exception {
        addReminder(FIRST);

        // The earliest scheduled alarm, which here is the only one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC fires at wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(tomorrowAt(0), alarm.triggerAtTime);
        assertEquals("Reminder set for " + FIRST, ShadowToast.getTextOfLatestToast());
        assertFalse(marked(SECOND));
        assertTrue(marked(FIRST));
        // AlertProvider keys a reminder by its start time in milliseconds as a string.
        assertNotNull(AlertProvider.query(context, String.valueOf(tomorrowAt(0))));
        AppHost.screenshot(host.top().getWindow().getDecorView(), "target/schedule-phone-reminder.png");
    }

    @Test
    public void reminderForAProgrammeThatStartedIsTooLate() throws Exception {
        // Today's FIRST has started already, so the tap must refuse a reminder.
        tap(FIRST);

        AlertDialog late = dialog();
        assertEquals("This show has already started.", message(late));
        answer(late, DialogInterface.BUTTON_POSITIVE);
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(AlertProvider.query(context));
        assertFalse(marked(FIRST));
    }

    @Test
    public void secondAddOffersRemoval() throws Exception {
        addReminder(FIRST);
        tap(FIRST);

        AlertDialog remove = dialog();
        assertEquals("Remove the reminder for this show?", message(remove));
        // The negative answer keeps the reminder, so the marker stays.
        answer(remove, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(marked(FIRST));

        tap(FIRST);
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(marked(FIRST));
        assertNull(AlertProvider.query(context));
    }

    @Test
    public void firedAlarmShowsTheProgrammeInANotification() throws Exception {
        addReminder(FIRST);

        // Firing hands the alarm's intent to the app; the 200 ms run lets it post the notification
        // and clear the reminder.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        host.run(200);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Show reminder", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(FIRST + " is starting now.", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(FIRST, shown.get(0).tickerText.toString());
        // The reminder is spent: its row and its marker are gone.
        assertNull(AlertProvider.query(context));
        assertFalse(marked(FIRST));

        // A tap on it starts the app from its launcher, in a new task.
        shown.get(0).contentIntent.send();
        // send only queues the start, so the main looper is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        host.runUntil(SplashActivity.class);
    }

    @Test
    public void remindersComeBackAfterARestart() throws Exception {
        addReminder(SECOND);

        // A new start of the app: the splash rebuilds its data from the feeds and the stored
        // reminders, and the signed-in user lands on the main screen.
        host = AppHost.launch();
        host.runUntil(MainActivityBase.class);
        openSchedule();
        host.click(R.id.fragment_schedule_epg_btn_right);
        // Moves to tomorrow, the day the reminder was set on.
        assertTrue(marked(SECOND));
        assertFalse(marked(FIRST));
    }

    @Test
    public void remindersComeBackAfterBoot() throws Exception {
        addReminder(FIRST);
        addReminder(SECOND);
        // A reboot loses every alarm.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only the alarms are cancelled; the reminders stored in AlertProvider stay, as they would
        // across a reboot.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
        assertNull(alarms().peekNextScheduledAlarm());

        // The app must schedule its alarms again from the stored reminders.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(200);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The midnight alarm of FIRST is expected first and the 2 AM alarm of SECOND after it.
        assertEquals(tomorrowAt(0), scheduled.get(0).triggerAtTime);
        assertEquals(tomorrowAt(2), scheduled.get(1).triggerAtTime);
        // The next alarm is the midnight one, so the notification must name FIRST.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        host.run(200);
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(FIRST + " is starting now.",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void removeNotificationScreenRemovesOneAndAll() throws Exception {
        addReminder(FIRST);
        addReminder(SECOND);
        host.click(R.id.main_header_view_right_btn_settings);
        View settings = host.dialog(SettingsFragment.class).getView();
        // The first click opens the remove-reminder options, the second opens the list screen.
        settings.findViewById(R.id.fragment_settings_item_remove_notification).performClick();
        host.run(200);
        settings.findViewById(R.id.fragment_settings_item_remove_notification_list_container)
                .performClick();

        host.runUntil(NotificationActivity.class);
        host.run(200);
        View window = host.top().getWindow().getDecorView();
        AppHost.screenshot(window, "target/schedule-phone-remove.png");
        ListView shows = (ListView) host.top().findViewById(R.id.fragment_remove_notification_list);
        // One list row for each of the two reminders.
        assertEquals(2, shows.getChildCount());
        List<String> texts = AppHost.texts(window);
        assertTrue(texts.toString(), texts.contains(FIRST) && texts.contains(SECOND));
        // Removes the reminder in the first row: one must remain in the list and in AlertProvider.
        shows.performItemClick(shows.getChildAt(0), 0, 0);
        host.run(200);
        assertEquals("The reminder was removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shows.getAdapter().getCount());
        assertEquals(1, AlertProvider.query(context).size());
        // This close button returns from the list screen to the main screen.
        host.click(R.id.fragment_adobe_pass_close_btn);
        host.runUntil(MainActivityBase.class);

        host.click(R.id.main_header_view_right_btn_settings);
        settings = host.dialog(SettingsFragment.class).getView();
        settings.findViewById(R.id.fragment_settings_item_remove_notification).performClick();
        host.run(200);
        // Removes every reminder at once, with no list screen.
        settings.findViewById(R.id.fragment_settings_remove_notification_all).performClick();
        host.run(200);
        assertEquals("All reminders were removed.", ShadowToast.getTextOfLatestToast());
        assertNull(AlertProvider.query(context));
        // The markers on the schedule must be gone as well.
        assertFalse(marked(FIRST));
        assertFalse(marked(SECOND));
    }
}
