/*
 * Drives a repeating callback on the Android message queue, with start, pause, resume and stop. A
 * Handler keeps one delayed message queued and reposts it on each delivery, calling the listener
 * unless the timer is pending or stopped. Pause records the remaining delay, so a later start
 * resumes from it. Every call is ignored until scheduleAtFixedRate sets a positive period.
 */
package com.garlavo.android.tracker.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracker.qos.core.QoSLogger;

class Timer {

    private static final int MSG_TIMER = 1;

    private static final int STATE_PENDING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    private final EventsListener mListener;
    private final TimerHandler mTimerHandler;

    private int mState = STATE_PENDING;
    /**
     * mNextTime holds the uptime of the next tick while running, the remaining delay while paused,
     * and -1 after stop or release.
     */
    private long mPeriod, mNextTime = -1;

    public Timer(EventsListener listener) {
        mListener = listener;
        this.mTimerHandler = new TimerHandler();
    }

    public void start() {
        if (!isEnabled()) {
            return;
        }

        // A fresh or stopped timer starts over; a running or paused one goes to resume().
        if (mState == STATE_PENDING || mState == STATE_STOP) {
            mState = STATE_RUNNING;
            mNextTime = SystemClock.uptimeMillis() + mPeriod;
            // A delay of 0 fires the first tick at once, and the handler then reposts every
            // mPeriod ms.
            mTimerHandler.start(0);
            QoSLogger.v("Timer be started! period: " + mPeriod + " ms");
        } else {
            resume();
        }
    }

    public void pause() {
        if (!isEnabled()) {
            return;
        }

        if (mNextTime > 0) {
            mState = STATE_PAUSE;
            // Turns the absolute tick time into the remaining delay, and anything under 1000 ms
            // counts as 0. For example, 2500 ms left is kept, while 600 ms left makes the tick
            // fire as soon as the timer resumes.
            mNextTime -= SystemClock.uptimeMillis();
            if (mNextTime < 0 || mNextTime < 1000) {
                mNextTime = 0;
            }
            mTimerHandler.stop();

            QoSLogger.v("Timer pause.");
        }
    }

    public void stop() {
        if (!isEnabled()) {
            return;
        }

        mState = STATE_STOP;
        mNextTime = -1;
        mTimerHandler.stop();

        QoSLogger.v("Timer stop.");
    }

    public void release() {
        if (!isEnabled()) {
            return;
        }

        mState = STATE_PENDING;
        mNextTime = -1;
        mTimerHandler.stop();

        QoSLogger.v("Timer destroy.");
    }

    /**
     * Periods above 1000 are kept as milliseconds, and smaller ones are scaled by 1000, e.g. 30
     * becomes 30000. A period of 0 or less stays non-positive and leaves the timer disabled.
     */
    public void scheduleAtFixedRate(long period) {
        if (period <= 0) {
            System.out.println("period time is less or equal 0!");
        }
        this.mPeriod = period > 1000 ? period : period * 1000;
    }

    public boolean isRunning() {
        return isEnabled() && mState == STATE_RUNNING;
    }

    public boolean isPaused() {
        return isEnabled() && mState == STATE_PAUSE;
    }

    public boolean isInCallbackState() {
        return isEnabled() && mState != STATE_PENDING && mState != STATE_STOP;
    }

    private void resume() {
        if (!isEnabled()) {
            return;
        }

        // A remaining delay of 0 makes the next tick fire right away, so a timer paused within a
        // second of its next tick resumes at once.
        if (mNextTime >= 0) {
            mState = STATE_RUNNING;
            mTimerHandler.start(mNextTime);
            QoSLogger.v("Timer resume ,next timer will be " + mNextTime + " ms later.");
            // Turns the delay back into an absolute uptime, so a later pause can subtract the
            // current time again.
            mNextTime += SystemClock.uptimeMillis();
        }
    }

    private boolean isEnabled() {
        return mPeriod > 0;
    }

    public interface EventsListener {
        void onTimer();
    }

    /**
     * Built with the no-argument Handler constructor, it binds to the Looper of the thread that
     * creates the Timer, and callbacks run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reposting before the callback keeps ticks coming at the fixed rate. stop(), pause()
            // and release() remove the queued message to end the cycle.
            sendEmptyMessageDelayed(MSG_TIMER, mPeriod);
            mNextTime = SystemClock.uptimeMillis() + mPeriod;
            QoSLogger.v("onTimer, next time is " + mPeriod + " ms later.");
            if (isInCallbackState()) {
                mListener.onTimer();
            } else {
                QoSLogger.v("Timer exit.");
            }
        }

        public void start(long period) {
            // Removing any queued tick first keeps at most one message pending.
            clearMessage();
            sendEmptyMessageDelayed(MSG_TIMER, period);
        }

        public void stop() {
            clearMessage();
        }

        private void clearMessage() {
            removeMessages(MSG_TIMER);
        }
    }
}
