/*
 * Carries one block request from its producer to a worker thread, and returns itself to a static
 * free list of at most sixteen instances guarded by one lock. The next field links tasks both in a
 * queued chain and in the free list, so obtain and recycle clear it before the task changes hands.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

/**
 * One block of the grid to load: a run of half-hours of one day for a group of rows. Tasks are
 * pooled; EPGDataService fills them and chains up to four through next.
 */
final class EPGTask {

    private static final int MAX_POOL_SIZE = 16;

    private static final Object sPoolLock = new Object();

    private static EPGTask sPool;

    private static int sPoolSize;

    int dayIndex;

    int timeIndex;

    int channelIndex;

    /** Half-hours in one time block. */
    int maxTimeCount;

    /** The day, as yyyyMMdd in the default time zone. */
    String dayString;

    /** The ids of the block's rows, joined with commas. */
    String channelIds;

    EPGTaskHandler handler;

    EPGTaskProcessor.Callback callback;

    EPGTask next;

    private EPGTask() {
    }

    /**
     * Pops the head of the free list under the lock and unlinks it, so a caller never gets another
     * task's chain with it. With an empty pool it allocates outside the lock.
     */
    static EPGTask obtain() {
        synchronized (sPoolLock) {
            EPGTask task = sPool;
            if (task != null) {
                sPool = task.next;
                task.next = null;
                sPoolSize--;
                return task;
            }
        }
        return new EPGTask();
    }

    /**
     * Clears the task and returns it to the pool; it must not be used afterwards.
     */
    void recycle() {
        dayIndex = timeIndex = channelIndex = maxTimeCount = 0;
        dayString = channelIds = null;
        handler = null;
        callback = null;
        synchronized (sPoolLock) {
            // Past sixteen pooled tasks this one is left to the garbage collector, but next is
            // still cleared so it holds on to no chain.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            } else {
                next = null;
            }
        }
    }
}
