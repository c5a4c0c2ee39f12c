/*
 * Keeps the splash showing until getSplashTime has passed since onBeforeCreated, then finishes
 * itself and calls openHomeActivity. Two handlers share one callback: one on the main thread and
 * one from a LooperThread. The onMainThread flag of the send methods chooses between them. Both
 * are created before the subclass onCreate runs and are torn down in onDestroy.
 */
package com.garlavo.framework.activity;

import android.os.Handler;
import android.os.Message;

import com.garlavo.common.component.LooperThread;
import com.garlavo.common.util.DeviceUtil;

public abstract class BaseSplashActivity extends BaseLauncherActivity {

    public static final long DEFAULT_SPLASH_TIME = 1000L;

    public static final long MIN_REST_TIME = 10L;

    private long mStartTime;
    private String mDeviceId;
    private Handler mHandler;
    private LooperThread mLooperThread;

    @Override
    void onBeforeCreated() {
        mStartTime = System.currentTimeMillis();
        mDeviceId = DeviceUtil.getDeviceId(this);
        HandlerCallback callback = new HandlerCallback();
        mHandler = new Handler(callback);
        mLooperThread = new LooperThread(callback);
    }

    @Override
    protected void onDestroy() {
        mLooperThread.quit();
        // Removing all callbacks also drops a pending delayed openHomeActivity, so a splash
        // destroyed early never opens the home activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void notifyInitialized() {
        super.notifyInitialized();
        // Remaining splash time. With the default 1000 ms: initialization done at 300 ms gives a
        // 700 ms delay, while done at 995 ms gives 5 ms, which is at most MIN_REST_TIME and leaves
        // at once. The value is negative when initialization took longer.
        long time = getSplashTime() - (System.currentTimeMillis() - mStartTime);
        if (time <= MIN_REST_TIME) {
            finish();
            openHomeActivity();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    openHomeActivity();
                }
            }, time);
        }
    }

    protected long getSplashTime() {
        return DEFAULT_SPLASH_TIME;
    }

    /**
     * Called after initialization, once the splash time has elapsed.
     */
    protected abstract void openHomeActivity();

    /**
     * The message depends on the thread which is defined in the method named sendMessage.
     * @param message The message which you call sendMessage to sent
     * @param isMainThread True if the message is sent on the ui thread, otherwise false.
     */
    protected abstract void handleMessage(Message message, boolean isMainThread);

    protected void sendMessage(int what, Object obj, boolean onMainThread) {
        Handler handler = getHandler(onMainThread);
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    protected void sendMessage(Message message, boolean onMainThread) {
        getHandler(onMainThread).sendMessage(message);
    }

    protected void sendEmptyMessage(int what, boolean onMainThread) {
        getHandler(onMainThread).sendEmptyMessage(what);
    }

    private Handler getHandler(boolean onMainThread) {
        return onMainThread ? mHandler : mLooperThread.getHandler();
    }

    public final String getDeviceId_2() {
        return mDeviceId;
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // A target equal to mHandler means the main-thread handler delivered the message;
            // otherwise it came from the looper thread.
            BaseSplashActivity.this.handleMessage(message, message.getTarget() == mHandler);
            return true;
        }
    }
}
