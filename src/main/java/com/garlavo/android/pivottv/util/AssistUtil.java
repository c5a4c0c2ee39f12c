/*
 * Static helpers that open the main screen for the device form factor, pick the take-action URL
 * whose time window contains now, load a clickable ad image, and run a dialog flow for adding or
 * removing a program reminder. The reminder flow starts in addNotification: it rejects programs
 * starting within half a second, offers removal of an existing reminder, or offers to add one and
 * then schedules it through AddAlarm, whose result code decides the toast and the stored record.
 * The callback runs after a confirmed removal or any add attempt, but not after the too-late
 * dialog or a declined prompt.
 */
package com.garlavo.android.pivottv.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.takeaction.TimeSection;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.component.V2AlertReceiver;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivityTablet;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.common.widget.ToastManager;

public class AssistUtil {

    public static final  String S_LOG_TAG = "AssistUtil-TakeAction";

    /**
     * A null context is ignored. Only device type code 0 opens MainActivity; both tablet codes,
     * and any other code, open MainActivityTablet.
     */
    public static void toMainActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        if (DeviceUtil.isPhone(context.getResources())) {
            intent.setClass(context, MainActivity.class);
        } else {
            intent.setClass(context, MainActivityTablet.class);
        }
        context.startActivity(intent);
    }

    /**
     * Returns the URL of the first section whose half-open window [start, start + duration)
     * contains the current time, in the same milliseconds as System.currentTimeMillis, or null
     * when nothing matches or the array is null or empty. Example: start 1000 and duration 500
     * match times 1000 through 1499 but not 1500.
     */
    public static String getTakeActionUrl() {
        String result = null;
        TimeSection[] mtimesetions = CustomData.getCurrentInstance()
                                               .getTimeSetions();
        if (mtimesetions != null && mtimesetions.length > 0) {
            for (int i = 0; i < mtimesetions.length; i++) {
                // Null entries are skipped rather than ending the scan.
                if (mtimesetions[i] == null) {
                    continue;
                }
                long start = mtimesetions[i].getStart();
                // Despite its name, this holds the current time, read again for each section.
                long end = System.currentTimeMillis();
                long duration = mtimesetions[i].getDuration();
                if (end >= start && end < start + duration) {
                    return mtimesetions[i].getUrl();
                }
            }
        }
        return result;
    }

    /**
     * A null context or epg does nothing. The callback is not null-checked, so it must be non-null
     * whenever the remove or add path can reach it.
     */
    public static void addNotification(final Context context, final EPGs.EPG epg, final Runnable callback) {
        if (context == null || epg == null) {
            return;
        }

        // The EPG start time is converted to local epoch milliseconds, and anything starting at or
        // before now + 500 ms counts as too late; e.g. a start of 10000 with now at 9600 is
        // rejected, since 10000 <= 10100.
        if (PivotDateUtil.getEpgLocalTime(epg.getStartTime()) <= System.currentTimeMillis() + 500) {
            DialogHelper.showAlertDialog(
                    context,
                    null,
                    context.getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                    context.getString(R.string.NOTIFICATION_REGISTER_TIME_OUT),
                    true,
                    new String[] { context.getString(R.string.COMMON_DIALOG_BUTTON_OK) },
                    null);
            // Any stored record for the expired program is dropped; no callback runs on this path.
            CustomData.getCurrentInstance()
                      .removedNotification(context, epg);
        } else {
            // An existing record leads to a yes/no prompt; only the positive button deletes the
            // alert by program id and then runs the callback.
            if (CustomData.getCurrentInstance()
                          .queryNotification(epg)) {
                DialogHelper.showAlertDialog(
                        context,
                        -1,
                        R.string.COMMON_DIALOG_TITLE_ALERT,
                        R.string.NOTIFICATION_REGISTER_SURE_REMOVE,
                        true, new int[] { R.string.COMMON_DIALOG_BUTTON_YES, R.string.COMMON_DIALOG_BUTTON_NO },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    AlertProvider.delete(context, epg.getProgramId());
                                    callback.run();
                                }
                            }
                        });
            } else {
                // Every occurrence of PROGRAMNAME in the string resource is replaced by the
                // English program name.
                String alertStr = context.getString(R.string.NOTIFICATION_REGISTER_SURE_ADD);
                alertStr = alertStr.replace("PROGRAMNAME", epg.getName_EN_US());
                showAddNotificationDialog(context, epg, alertStr, callback);
            }
        }
    }

    /**
     * Yes runs AddAlarm; No, or cancelling the dialog, does nothing and does not run the callback.
     */
    private static void showAddNotificationDialog(final Context context, final EPGs.EPG epg, String message, final Runnable callback) {
        DialogHelper.showAlertDialog(
                context,
                null,
                context.getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                message,
                true,
                new String[] { context.getString(R.string.COMMON_DIALOG_BUTTON_YES), context.getString(R.string.COMMON_DIALOG_BUTTON_NO) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AddAlarm(context, epg, callback);
                        }
                    }
                }
        );
    }

    /**
     * Schedules the reminder through V2AlertReceiver and maps its return code: 1 drops the stored
     * record and shows the time-out toast, 2 shows the NOTIFICATION_REGISTER_TWO_TIMES text, and 3
     * stores the record and shows success with the program name. Any other code only runs the
     * callback, and every branch runs it exactly once.
     */
    private static void AddAlarm(final Context context, final EPGs.EPG epg, final Runnable callback) {
        int value = V2AlertReceiver.execute(context, epg.getProgramId(), epg.getName_EN_US(),
                                            PivotDateUtil.getEpgLocalTime(epg.getStartTime()));
        switch (value) {
            case 1:
                CustomData.getCurrentInstance()
                          .removedNotification(context, epg);
                ToastManager.show(context.getString(R.string.NOTIFICATION_REGISTER_TIME_OUT), Toast.LENGTH_SHORT);
                callback.run();
                break;
            case 2:
                ToastManager.show(context.getText(R.string.NOTIFICATION_REGISTER_TWO_TIMES), Toast.LENGTH_SHORT);
                callback.run();
                break;
            case 3:
                CustomData.getCurrentInstance()
                          .addNotification(context, epg);
                ToastManager.show(
                        context.getText(R.string.NOTIFICATION_REGISTER_SUCCESS) + " " + epg.getName_EN_US(),
                        Toast.LENGTH_SHORT
                );
                callback.run();
                break;
            default:
                callback.run();
                break;
        }
    }

    /**
     * Nothing happens for a null view. The activity must be a BasePivotActivity, or the casts
     * throw ClassCastException. This task has both its memory and disk cache modes set to
     * DISABLED.
     */
    public static void loadAD(final Activity activity, View ad, String imagUrl, final String linkUrl) {
        if (ad != null) {
            ImageTask task = ImageTask.obtain(((BasePivotActivity) activity).getImageTaskContext(), imagUrl, ad, null, R.drawable.ad_defult);
            task.memoryCacheMode = ImageTask.Mode.DISABLED;
            task.discCacheMode = ImageTask.Mode.DISABLED;
            ((BasePivotActivity) activity).fetchThemedImage(task);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank link, as judged by StringUtil.isBlankSpace, leaves the click with no
                    // effect; the link is the one captured when the ad was loaded.
                    if (!StringUtil.isBlankSpace(linkUrl)) {
                        SettingsUtil.openLink(activity, linkUrl);
                    }
                }
            });
        }
    }

}
