/*
 * A shared factory for the EPG worker threads. Each thread is numbered EPG-1, EPG-2 and so on
 * across every executor using this one instance. Each is marked daemon so it does not keep the
 * process alive, and is lowered to background priority.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the named daemon background threads that run the EPG processors.
 */
final class EPGThreadFactory implements ThreadFactory {

    private static final EPGThreadFactory sInstance = new EPGThreadFactory();

    private final AtomicInteger mCount = new AtomicInteger();

    private EPGThreadFactory() {
    }

    static EPGThreadFactory getInstance() {
        return sInstance;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set from inside the new thread, because Process.setThreadPriority without a
                // thread id applies to the calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, "EPG-" + mCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
