/*
 * Runs a background thread with its own Looper and routes that thread's messages to a weakly held
 * Callback. The constructor starts the thread, getHandler() blocks until run() has built the
 * Handler, and quit() posts a token message that stops the loop once earlier messages are handled.
 */
package com.garlavo.common.component;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread implements Callback
{

    private static final int STATE_RUNNING = 1;

    private static final int STATE_QUITTING = 2;

    private static final int STATE_QUITTED = 3;

    private static final Object QUIT_TOKEN = new Object();

    /**
     * Released once run() has created the Handler, so callers never get it before the Looper
     * exists.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

    private final WeakReference<Callback> mWeakReference;

    private Handler mLooperHandler;

    private int mState;

    public LooperThread(Callback callback)
    {
        mWeakReference = new WeakReference<Callback>(callback);
        mState = STATE_RUNNING;
        start();
    }

    /**
     * If the wait is interrupted, whatever the field holds is returned, which may still be null.
     */
    public Handler getHandler()
    {
        try
        {
            mCountDownLatch.await();
        }
        catch (InterruptedException e)
        {
        }
        return mLooperHandler;
    }

    public void quit()
    {
        if (mState == STATE_RUNNING)
        {
            mState = STATE_QUITTING;
            getHandler().obtainMessage(1, QUIT_TOKEN).sendToTarget();
        }
    }

    @Override
    public void run()
    {
        Looper.prepare();
        mLooperHandler = new Handler(this);
        mCountDownLatch.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean handled;
        // The quit token always wins; after the loop has quit, messages are swallowed, and all
        // others, including ones queued before the token, go to the callback.
        switch (msg.obj == QUIT_TOKEN ? STATE_QUITTING
                : (mState == STATE_QUITTED ? STATE_QUITTED : STATE_RUNNING))
        {
            case STATE_QUITTING:
                mState = STATE_QUITTED;
                Looper.myLooper().quit();
                handled = true;
                break;
            case STATE_QUITTED:
                handled = true;
                break;
            default:
                Callback callback = mWeakReference.get();
                // Once the weakly held callback is collected, messages are reported as unhandled.
                handled = (callback != null && callback.handleMessage(msg));
                break;
        }
        return handled;
    }

}
