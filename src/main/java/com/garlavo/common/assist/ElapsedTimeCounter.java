/*
 * Counts timed sections between beginCount() and commitCount() and adds up their length on the
 * uptime clock, reporting count, total and an integer average.
 */
package com.garlavo.common.assist;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedTimeCounter
{

    private static final String TAG = "ElapsedTimeCounter";

    private long mTotalTime;

    private int mCount;

    private long mBeginTime;

    public ElapsedTimeCounter()
    {
        clean();
    }

    @Override
    public String toString()
    {
        // The average uses integer division, e.g. 3 sections totalling 10 ms report 3.
        return "count[" + mCount + "], total[" + mTotalTime + "], average[" + (mCount > 0 ? (mTotalTime / mCount) : 0)
                + "]";
    }

    public void log()
    {
        Log.d(TAG, toString());
    }

    public void clean()
    {
        mCount = 0;
        mTotalTime = 0;
        // -1 marks that no section is open; commitCount() does nothing while it holds this value,
        // so an unmatched commit adds nothing.
        mBeginTime = -1;
    }

    public void beginCount()
    {
        mBeginTime = time();
    }

    public void commitCount()
    {
        if (mBeginTime >= 0)
        {
            mCount++;
            mTotalTime += (time() - mBeginTime);
            mBeginTime = -1;
        }
    }

    private static long time()
    {
        return SystemClock.uptimeMillis();
    }

}
