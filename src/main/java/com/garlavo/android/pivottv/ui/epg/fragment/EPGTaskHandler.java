/*
 * Moves a data-change notice from a worker thread onto the main thread by posting a runnable to a
 * Handler bound to the main looper, so the callback may touch views.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

/**
 * Brings the processors' results to the main thread, where the callback redraws the view.
 */
final class EPGTaskHandler extends Handler {

    EPGTaskHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Calls callback.onDataChanged(bounds) on the main thread.
     */
    void notifyDataChanged(final EPGTaskProcessor.Callback callback, final Rect bounds) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDataChanged(bounds);
            }
        });
    }
}
