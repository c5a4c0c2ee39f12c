/*
 * Shows a live-watch screen that keeps a "take action" URL current and loads the day's timed
 * sections. When the view is created, a task fetches an events feed, turns each event into a
 * TimeSection and stores the array in CustomData. A local broadcast receiver and a background
 * thread are also set up at that point. The thread broadcasts the current take-action URL every
 * two seconds while the fragment is not paused, and the receiver hands each URL to the subclass
 * through refreshTakeActionData. The thread stops once onDestroy clears isAlive, and the receiver
 * is unregistered in onDestroyView.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.takeaction.Events;
import com.garlavo.android.pivottv.bean.takeaction.TimeSection;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class WatchLiveFragmentBase extends BaseLiveFragment {
    /**
     * Set in onViewCreated and cleared in onDestroy; the refresh thread keeps looping only while
     * this is true.
     */
    private boolean isAlive;
    private BroadcastReceiver mReceiver;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isAlive = true;
        startLoadTakeAction();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("AssistUtil-TakeAction", "RefreshTakeActionWebView Action:" + intent.getAction());
                // Thread broadcasts always carry the URL extra, possibly "", so they take this
                // branch. The broadcast sent after the task finishes has no extras, so it ends up
                // passing null.
                if (intent != null && intent.getExtras() != null) {
                    String url = intent.getExtras().getString(Extras.key(K.BROADCAST.KEY_TAKEACTION_URL));
                    refreshTakeActionData(url);
                } else {
                    refreshTakeActionData(null);
                }
            }
        };
        // Registered against the activity's LocalBroadcastManager; onDestroyView unregisters this
        // same instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(Extras.key(K.BROADCAST.TAKEACTION_REFRESH)));
        // A new thread is started for each created view and runs until isAlive is false or the
        // thread is interrupted.
        new TakeActionRefreshThread().start();
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

    /**
     * Created lazily by getEstFormat and reused for every event start parsed by the task.
     */
    private DateFormat mFormatter;

    /**
     * The pattern "yyyyMMdd HH:mm:ss" in US/Eastern matches the strings built in doInBackground,
     * where the feed day is prefixed to each event's start time.
     */
    private DateFormat getEstFormat() {
        if (mFormatter == null) {
            mFormatter = DateUtil.createDateFormater("yyyyMMdd HH:mm:ss");
            mFormatter.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        }
        return mFormatter;
    }

    private class TakeActionRefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            Log.i("AssistUtil-TakeAction", "check if need to refresh");
            while (isAlive) {
                if (!isPaused()) {
                    Intent intent = new Intent(Extras.key(K.BROADCAST.TAKEACTION_REFRESH));
                    String url = AssistUtil.getTakeActionUrl();
                    // A null URL is sent as "", so the receiver still finds extras and passes an
                    // empty string instead of null.
                    intent.putExtra(Extras.key(K.BROADCAST.KEY_TAKEACTION_URL), url == null ? "" : url);
                    // getActivity() is null once the fragment is detached, and the broadcast is
                    // skipped for that tick.
                    Context context = getActivity();
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                try {
                    Log.i("AssistUtil-TakeAction", "wait for the next time to refresh");
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop at once, whatever isAlive holds.
                    break;
                }
            }
            Log.i("AssistUtil-TakeAction", "TakeActionRefreshThread out");
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void startLoadTakeAction() {
        // The "takeAction" config value is a poll interval in seconds, with -1 as the fallback.
        // For example, "30" leads to refresh(30 * 1000 = 30000); otherwise the task runs a single
        // time.
        int pollInterval = ParseUtil.parseInt(ConfigManager.getValue("takeAction"), -1);
        if (pollInterval != -1) {
            new TakeActionTask(getTaskContext()).refresh(pollInterval * 1000);
        } else {
            new TakeActionTask(getTaskContext()).execute();
        }
    }

    @Override
    public BaseLiveFragment.LABEL getLabel() {
        return BaseLiveFragment.LABEL.LIVE;
    }

    private class TakeActionTask extends Task<TimeSection[]> {
        public TakeActionTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean refreshable(
                TimeSection[] result,
                TaskError error) {
            // Every result or error allows a refresh, including a null result.
            return true;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected TimeSection[] doInBackground()
                throws NotFoundException, ConnectionException, ParserException {

            // getFeedUrl also sets mDate through getCurrentTimeStr, so it must run before the loop
            // below reads mDate.
            String feedUrl = getFeedUrl();
            Events events = CommonParser.parse(feedUrl, new Events());
            TimeSection[] timeSections = null;
            if (events != null && events.getEvent() != null && events.getEvent().length > 0) {
                Events.Event[] event = events.getEvent();
                for (Events.Event currentEvent : event) {
                    if (currentEvent != null) {
                        // A start of "19:30:00" becomes mDate + " 19:30:00", the full date-time
                        // form that getEstFormat parses.
                        currentEvent.setStart(mDate + " " + currentEvent.getStart());
                    }
                }
                timeSections = convertToTimeSections(event);
            }
            return timeSections;
        }

        private TimeSection[] convertToTimeSections(Events.Event[] event) {
            TimeSection[] timeSections = null;
            if (event != null && event.length > 0) {
                // The output has the same length as the input. A slot stays null when its event
                // throws, for example on an unparsable start or a null duration, or when its
                // duration has fewer than three colon-separated parts.
                timeSections = new TimeSection[event.length];
                for (int i = 0; i < event.length; i++) {
                    try {
                        Events.Event currentEvent = event[i];
                        Date startDate;

                        startDate = (getEstFormat().parse(currentEvent.getStart()));
                        long startTime = startDate.getTime();
                        String timeStr = currentEvent.getDuration();
                        String timeArr[] = timeStr.split(":");
                        if (timeArr != null && timeArr.length >= 3) {
                            // A part that does not parse counts as 0. For "01:30:15" the result is
                            // 1*3600000 + 30*60000 + 15*1000 = 5415000 ms.
                            int hour = ParseUtil.parseInt(timeArr[0], 0);
                            int minute = ParseUtil.parseInt(timeArr[1], 0);
                            int second = ParseUtil.parseInt(timeArr[2], 0);
                            // Only the hour term is computed in long; the minute and second terms
                            // are int products.
                            long durationTime = hour * 60L * 60L * 1000L + minute * 60 * 1000 + second * 1000;
                            timeSections[i] = new TimeSection(startTime, durationTime, currentEvent.getUrl());
                        }
                    } catch (Exception e) {

                    }
                }
            }
            return timeSections;
        }

        @Override
        protected void onPostExecute(TimeSection[] result, boolean refresh) {
            // A null result, when the feed has no events, leaves the stored sections untouched. On
            // success the refresh broadcast has no extras, so receivers get a null URL.
            if (result != null) {
                CustomData.getCurrentInstance().setTimeSetions(result);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Extras.key(K.BROADCAST.TAKEACTION_REFRESH)));
            }
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
        }

        /**
         * Today's date in US/Eastern as yyyyMMdd, written by getCurrentTimeStr and read in
         * doInBackground.
         */
        private String mDate;

        private String getFeedUrl() {
            // Reads "takeActionFeedUrl" from config, with "currentDay" paired with today's date
            // string and null as the default.
            return ConfigManager.getValue("takeActionFeedUrl", null, new String[][]{{"currentDay", getCurrentTimeStr()}});
        }

        private String getCurrentTimeStr() {
            // The feed day uses the same US/Eastern zone as the start-time parser, so the combined
            // strings are read in a single zone.
            mDate = DateUtil.createDateFormater("yyyyMMdd", "US/Eastern").format(new Date());
            return mDate;
        }

    }

    /**
     * Called from the broadcast receiver with a URL that may be null, "" or a real address.
     */
    protected abstract void refreshTakeActionData(String url);

    /**
     * Lets another component follow take-action refreshes; terminated is the flag given by the
     * caller.
     */
    public interface TakeActionRefreshable {
        public void refreshTakeAction(boolean terminated, String url);
    }


    /**
     * The ad image and link for this screen come from the config keys "adLiveImage" and
     * "adLiveLink".
     */
    @Override
    protected String getAdImageUrl() {
        return ConfigManager.getValue("adLiveImage");
    }

    @Override
    protected String getAdLinkUrl() {
        return ConfigManager.getValue("adLiveLink");
    }

    @Override
    protected String getPageName() {
        return "Watch Live";
    }
}
