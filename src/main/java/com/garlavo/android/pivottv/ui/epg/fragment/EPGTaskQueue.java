/*
 * An unbounded blocking queue between producers and the worker threads. enqueue unlinks a chain so
 * each task is its own entry, and clear hands waiting tasks back to the pool.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The blocks waiting to be loaded, shared by the processors. A chain is split into its tasks so
 * that several processors can load them at once.
 */
final class EPGTaskQueue {

    private final LinkedBlockingQueue<EPGTask> mQueue = new LinkedBlockingQueue<>();

    void enqueue(EPGTask root) {
        EPGTask task = root;
        while (task != null) {
            // next is read and cleared before the offer, because once offered a worker may recycle
            // the task and reuse next for the pool.
            EPGTask next = task.next;
            task.next = null;
            mQueue.offer(task);
            task = next;
        }
    }

    /**
     * Drops the tasks not yet taken, when the view has moved elsewhere.
     */
    void clear() {
        ArrayList<EPGTask> dropped = new ArrayList<>();
        // drainTo removes only what is queued at that moment; tasks already taken keep running.
        mQueue.drainTo(dropped);
        for (EPGTask task : dropped) {
            task.recycle();
        }
    }

    /**
     * Waits for the next task; an interrupt (shutdownNow) ends the wait.
     */
    EPGTask take() throws InterruptedException {
        return mQueue.take();
    }
}
