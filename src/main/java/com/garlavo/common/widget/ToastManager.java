/*
 * Shows toasts from any thread: show posts each toast to a main-looper handler with the stored
 * context, and initToastManager must create both before the first show.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts with the application context, from any thread.
 */
public final class ToastManager {

    private static Context sContext;

    private static Handler sHandler;

    private ToastManager() {}

    public static void initToastManager(Context context) {
        // The application context is what gets kept, so the static field never holds an activity.
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(final CharSequence text, final int duration) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, text, duration).show();
            }
        });
    }
}
