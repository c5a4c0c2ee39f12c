/*
 * Task that runs each load in up to three phases: first from the cache, then once from the network
 * with no delay, then optional repeated network refreshes. mCurrentStep holds the phase, each
 * final hook turns it into a readCache flag for the subclass, and refreshable() advances it after
 * every run, before the next delay is computed. Destroying sets the step to invalid so callbacks
 * from a cancelled run are dropped.
 */
package com.garlavo.common.component.task;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

public abstract class CacheTask<Result> extends Task<Result>
{

    private static final int STEP_INVALID = -1;

    private static final int STEP_CACHE = 0;

    private static final int STEP_NETWORK_FIRST = 1;

    private static final int STEP_NETWORK_REFRESH = 2;

    private volatile int mCurrentStep;

    public CacheTask(TaskContext taskContext)
    {
        super(taskContext);
    }

    @Override
    public void execute()
    {
        // Unlike the base class, a plain execute goes through refresh, so even a one-shot load
        // starts with the cache and is registered with the TaskContext.
        refresh(0);
    }

    @Override
    public void refresh(long delayMillis)
    {
        refresh(delayMillis, false);
    }

    @Override
    public void refresh(long delayMillis, boolean backgroundRefreshable)
    {
        destroy();
        // destroy() has just set the step to invalid, so the cache phase is set before the base
        // refresh is told not to destroy again.
        mCurrentStep = STEP_CACHE;
        refresh(delayMillis, backgroundRefreshable, false);
    }

    @Override
    public void destroy()
    {
        mCurrentStep = STEP_INVALID;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean fromRefresh)
    {
        int step = mCurrentStep;
        return step != STEP_INVALID && onPreExecute(step == STEP_CACHE, fromRefresh);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException
    {
        int step = mCurrentStep;
        return step == STEP_INVALID ? null : doInBackground(step == STEP_CACHE);
    }

    @Override
    protected final void onError(TaskError error, boolean fromRefresh)
    {
        int step = mCurrentStep;
        if (step != STEP_INVALID)
        {
            onError(step == STEP_CACHE, error, fromRefresh);
        }
    }

    @Override
    protected final void onPostExecute(Result result, boolean fromRefresh)
    {
        int step = mCurrentStep;
        if (step != STEP_INVALID)
        {
            onPostExecute(step == STEP_CACHE, result, fromRefresh);
        }
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error)
    {
        int step = mCurrentStep;
        switch (step)
        {
            case STEP_INVALID:
                return false;
            case STEP_CACHE:
                // Example: after the cache run the step becomes NETWORK_FIRST and the default hook
                // returns true, so the network load follows; after that run it becomes
                // NETWORK_REFRESH and the default returns false, which ends the task.
                mCurrentStep = STEP_NETWORK_FIRST;
                break;
            case STEP_NETWORK_FIRST:
                mCurrentStep = STEP_NETWORK_REFRESH;
                break;
            default:
                break;
        }
        return refreshable(step == STEP_CACHE, result, error);
    }

    @Override
    long delayMillis(long delayMills, boolean refreshable)
    {
        // The step was already advanced, so NETWORK_FIRST means the network load right after the
        // cache read, scheduled with delay 0 (100 ms while paused).
        return super.delayMillis(mCurrentStep == STEP_NETWORK_FIRST ? 0 : delayMills, refreshable);
    }

    protected boolean refreshable(boolean fromCache, Result result, TaskError error)
    {
        return fromCache;
    }

    protected abstract boolean onPreExecute(boolean readCache, boolean fromRefresh);

    protected abstract Result doInBackground(boolean readCache) throws NotFoundException, ConnectionException,
            ParserException;

    protected abstract void onError(boolean readCache, TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(boolean readCache, Result result, boolean fromRefresh);

}
