/*
 * Schedules and shows reminder notifications for alerts stored through AlertProvider. execute
 * stores a new alert and sets an RTC alarm whose broadcast comes back to this receiver, or
 * notifies at once when the time is within 500 ms. showNotification only acts while a row for the
 * id still exists and deletes that row first, so each alert notifies at most once. The
 * notification's tap intent also returns here and opens SplashActivity, and after a reboot
 * onReceive re-arms alarms from the stored rows. One request code derived from the id is shared by
 * the alarm, the tap intent and the notification.
 */
package com.garlavo.android.pivottv.component;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.SplashActivity;

import java.util.ArrayList;

public class V2AlertReceiver extends BroadcastReceiver {

    /**
     * Result codes of execute: STARTED means the time was already reached and a notification was
     * attempted, ALERTED means a row for the id already existed and nothing new was scheduled,
     * SUCCESS means a row was stored and an alarm set.
     */
    public static final int RESULT_STARTED = 1;

    public static final int RESULT_ALERTED = 2;

    public static final int RESULT_SUCCESS = 3;

    private static final String EXTRA_KEY_TYPE = "com.garlavo.android.pivottv.component.V2AlertReceiver.EXTRA_KEY_TYPE";

    private static final String EXTRA_KEY_ID = "com.garlavo.android.pivottv.component.V2AlertReceiver.EXTRA_KEY_ID";

    private static final String EXTRA_KEY_TITLE = "com.garlavo.android.pivottv.component.V2AlertReceiver.EXTRA_KEY_TITLE";

    private static final String EXTRA_KEY_REQUEST = "com.garlavo.android.pivottv.component.V2AlertReceiver.EXTRA_KEY_REQUEST";

    /**
     * Values of the type extra. -1 is also the getIntExtra default in onReceive, so an intent
     * without the type extra is handled as a show-notification request.
     */
    private static final int TYPE_SHOW_NOTIFICATION = -1;

    private static final int TYPE_START_ACTIVITY = 1;

    private static final int MIN_ID = 10000;

    private static final int MAX_ID = Integer.MAX_VALUE - 1000;

    /**
     * True while a stored row exists for id, that is, while its reminder is pending and not yet
     * shown.
     */
    public static boolean judge(Context context, String id) {
        return AlertProvider.query(context, id) != null;
    }

    public static int execute(Context context, String id, String title, long time) {
        int result;
        boolean alerted = AlertProvider.query(context, id) != null;
        if (alerted) {
            result = RESULT_ALERTED;
        } else {
            result = RESULT_SUCCESS;
        }
        int requestCode = getRequestCode(id);
        long currentTime = System.currentTimeMillis();
        long tempTime = time - currentTime;
        // Example: time = now + 400 gives tempTime 400, which is <= 500, so result becomes STARTED
        // whatever it was before, and the block below stores no row and sets no alarm.
        if (tempTime <= 500) {
            result = RESULT_STARTED;
            showNotification(context, id, title, requestCode);
        }
        if (result == RESULT_SUCCESS) {
            AlertProvider.insert(context, id, title, time);
            Intent intent = new Intent(context, V2AlertReceiver.class);
            intent.putExtra(EXTRA_KEY_TYPE, TYPE_SHOW_NOTIFICATION);
            intent.putExtra(EXTRA_KEY_ID, id);
            intent.putExtra(EXTRA_KEY_TITLE, title);
            intent.putExtra(EXTRA_KEY_REQUEST, requestCode);
            // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast to this receiver with the
            // same request code, because extras are not compared when PendingIntents are matched.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC fires at wall-clock time but does not wake the device, so the broadcast arrives
            // once the device is awake. Alarms do not survive a reboot, which the boot branch of
            // onReceive covers.
            alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        }
        return result;
    }

    /**
     * Does nothing unless a row for id exists. Deleting the row first means a second trigger for
     * the same id, such as an alarm after a boot replay, shows nothing.
     */
    private static void showNotification(Context context, String id, String title, int requestCode) {
        if (AlertProvider.query(context, id) != null) {
            AlertProvider.delete(context, id);
            Intent intent2 = new Intent(context, V2AlertReceiver.class);
            intent2.putExtra(EXTRA_KEY_TYPE, TYPE_START_ACTIVITY);
            intent2.putExtra(EXTRA_KEY_ID, id);
            // Uses the same request code and receiver as the alarm intent, so FLAG_CANCEL_CURRENT
            // also cancels an alarm broadcast still pending for this id.
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, requestCode, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The sub-text resource contains the literal PROGRAMNAME, which is replaced by the
            // alert title.
            notification.setLatestEventInfo(context, context.getString(R.string.NOTIFICATION_REGISTER_REMINDER_TITLE), context.getString(R.string.NOTIFICATION_REGISTER_REMINDER_TITLE_SUB).replace("PROGRAMNAME", title), pendingIntent2);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using requestCode as the notification id makes a later notification with the same
            // code replace this one.
            notificationManager.notify(requestCode, notification);
        }
    }

    // Numeric ids are used as-is; other ids get a stable code between MIN_ID and MAX_ID derived from the id.
    private static int getRequestCode(String id) {
        int requestCode;
        try {
            requestCode = Integer.parseInt(id);
        } catch (Exception e) {
            // Example: a hashCode of -1 masks to 2147483647; modulo the range size 2147472648 that
            // leaves 10999, plus MIN_ID gives 20999. The largest possible result is exactly
            // MAX_ID, so the sum cannot overflow.
            requestCode = MIN_ID + (id.hashCode() & Integer.MAX_VALUE) % (MAX_ID - MIN_ID + 1);
        }
        return requestCode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // After a reboot every stored row is replayed: rows due within 500 ms or already past
        // notify now, and later ones get a new RTC alarm with the same extras execute uses.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ArrayList<AlertProvider.AlertProviderMetaData.AlertMetaData> results = AlertProvider.query(context);
            if(results != null) {
                long currentTime = System.currentTimeMillis();
                long tempTime;
                for (AlertProvider.AlertProviderMetaData.AlertMetaData metaData : results) {
                    int requestCode = getRequestCode(metaData.id);
                    tempTime = metaData.time - currentTime;
                    if (tempTime <= 500) {
                        showNotification(context, metaData.id, metaData.title, requestCode);
                    } else {
                        Intent intent1 = new Intent(context, V2AlertReceiver.class);
                        intent1.putExtra(EXTRA_KEY_TYPE, TYPE_SHOW_NOTIFICATION);
                        intent1.putExtra(EXTRA_KEY_ID, metaData.id);
                        intent1.putExtra(EXTRA_KEY_TITLE, metaData.title);
                        intent1.putExtra(EXTRA_KEY_REQUEST, requestCode);
                        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, requestCode, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC, metaData.time, pendingIntent1);
                    }
                }
            }
        } else {
            // Alarm and tap broadcasts both carry the id; the title and request code are read only
            // in the show-notification case, with 0 as the request-code default.
            String id = intent.getStringExtra(EXTRA_KEY_ID);
            int type = intent.getIntExtra(EXTRA_KEY_TYPE, -1);
            switch (type) {
                case TYPE_SHOW_NOTIFICATION:
                    String title = intent.getStringExtra(EXTRA_KEY_TITLE);
                    int requestCode = intent.getIntExtra(EXTRA_KEY_REQUEST, 0);
                    showNotification(context, id, title, requestCode);
                    break;
                case TYPE_START_ACTIVITY:
                    Intent start = new Intent(context, SplashActivity.class);
                    // NEW_TASK is required because a receiver's context is not an activity.
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(start);
                    break;
            }

        }
    }
}
