/*
 * Task that drives a subclass through numbered steps: step() picks the first one, each run hands
 * the current step to the subclass hooks, and next() chooses what follows. A non-negative result
 * from next() schedules another run at that step, while a negative one ends the sequence; the
 * delay before each run can differ per step.
 */
package com.garlavo.common.component.task;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

public abstract class StepedTask<Result> extends Task<Result>
{

    public static final int INVALID_STEP = -1;

    private volatile int mCurrentStep;

    public StepedTask(TaskContext taskContext)
    {
        super(taskContext);
    }

    public void step(int step)
    {
        step(step, 0, false);
    }

    public void step(int step, long delayMillis)
    {
        step(step, delayMillis, false);
    }

    public void step(int step, boolean backgroundStepable)
    {
        step(step, 0, backgroundStepable);
    }

    public void step(int step, long delayMillis, boolean backgroundStepable)
    {
        // The running task is torn down before the argument is checked, so a negative step both
        // stops current work and throws.
        destroy();
        if (step < 0)
        {
            throw new IllegalArgumentException("Step must be positive.");
        }
        mCurrentStep = step;
        refresh(delayMillis, backgroundStepable, false);
    }

    @Override
    public void destroy()
    {
        mCurrentStep = INVALID_STEP;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean fromRefresh)
    {
        // The hooks receive mCurrentStep as it is now, which is INVALID_STEP (-1) if the task was
        // destroyed meanwhile.
        return onPreExecute(mCurrentStep, fromRefresh);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException
    {
        return doInBackground(mCurrentStep);
    }

    @Override
    protected final void onError(TaskError error, boolean fromRefresh)
    {
        onError(mCurrentStep, error, fromRefresh);
    }

    @Override
    protected final void onPostExecute(Result result, boolean fromRefresh)
    {
        onPostExecute(mCurrentStep, result, fromRefresh);
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error)
    {
        // Example: if next() returns step+1 while the step is below 3 and -1 after that, step(0)
        // runs steps 0, 1, 2 and 3 and then stops.
        int nextStep = next(mCurrentStep, result, error);
        boolean refreshable = nextStep >= 0;
        if (!refreshable)
        {
            nextStep = INVALID_STEP;
        }
        mCurrentStep = nextStep;
        return refreshable;
    }

    @Override
    long delayMillis(long delayMills, boolean refreshable)
    {
        int currentStep = mCurrentStep;
        long maxDelayMills;
        if (currentStep == INVALID_STEP)
        {
            maxDelayMills = super.delayMillis(delayMills, refreshable);
        }
        else
        {
            // The step given here is the one about to run, since refreshable() already stored it;
            // a negative delay from the subclass is an error.
            maxDelayMills = delayMillis(currentStep, delayMills);
            if (maxDelayMills < 0)
            {
                throw new IllegalStateException("Delay must be positive.");
            }
            maxDelayMills = super.delayMillis(maxDelayMills, refreshable);
        }
        return maxDelayMills;
    }

    /**
     * Subclasses override this for per-step delays; by default every step uses the delay passed to
     * step().
     */
    protected long delayMillis(int step, long defaultDelayMillis)
    {
        return defaultDelayMillis;
    }

    protected abstract boolean onPreExecute(int step, boolean fromRefresh);

    protected abstract Result doInBackground(int step) throws NotFoundException, ConnectionException, ParserException;

    protected abstract int next(int step, Result result, TaskError error);

    protected abstract void onError(int step, TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(int step, Result result, boolean fromRefresh);

}
