/*
 * Base for a load that runs off the main thread as an AsyncTask and can repeat itself on a Handler
 * timer. A subclass supplies the hooks: onPreExecute may veto a run, doInBackground produces a
 * result or throws, and onPostExecute or onError receives the outcome. After each run
 * refreshable() decides whether RefreshRunnable schedules another, which runs with fromRefresh
 * true. A shared TaskContext holds the Handler, the set of repeating tasks and the destroyed and
 * paused flags that every stage checks.
 */
package com.garlavo.common.component.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.HashSet;
import java.util.concurrent.Executor;

public abstract class Task<Result>
{

    private interface TaskCompatImpl
    {

        void executeTask(AsyncTask<Void, Void, ?> task, Executor executor);

    }

    private static class CommonTaskCompatImpl implements TaskCompatImpl
    {

        @Override
        @SuppressWarnings("unchecked")
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor)
        {
            ((AsyncTask<Void, Void, Object>) task).execute((Void) null);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombTaskCompatImpl implements TaskCompatImpl
    {

        @Override
        @SuppressWarnings("unchecked")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void executeTask(AsyncTask<Void, Void, ?> task, Executor executor)
        {
            ((AsyncTask<Void, Void, Object>) task).executeOnExecutor(
                    executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }

    }

    /**
     * Min delay instead to 100 millis when task waiting on.
     */
    private static final int MIN_WAITING_DELAY = 100;

    /**
     * Chosen once per process: from Honeycomb on, tasks go to the given executor or the shared
     * thread pool; on older versions execute() is used and the executor is ignored.
     */
    private static TaskCompatImpl IMPL;

    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            IMPL = new HoneycombTaskCompatImpl();
        }
        else
        {
            IMPL = new CommonTaskCompatImpl();
        }
    }

    private final TaskContext taskContext;

    /**
     * Kept so destroy() can cancel an unfinished run and isTaskRunning() can check its status;
     * each new run replaces it.
     */
    private InnerTask mCurrentTask;

    /**
     * Non-null only while the task is set up to repeat; InnerTask checks it before scheduling, and
     * RefreshRunnable checks it is still the current one before running.
     */
    private RefreshRunnable mRefreshRunnable;

    private Executor mExecutor;

    public Task(TaskContext taskContext)
    {
        this.taskContext = taskContext;
    }

    public void setExecutor(Executor executor)
    {
        mExecutor = executor;
    }

    public boolean isTaskRunning()
    {
        return mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void execute()
    {
        destroy();
        executeTask(false);
    }

    public void refresh(long delayMillis)
    {
        refresh(delayMillis, false);
    }

    public void refresh(long delayMillis, boolean backgroundRefreshable)
    {
        refresh(delayMillis, backgroundRefreshable, true);
    }

    public void destroy()
    {
        destroy(true);
    }

    /**
     * Returns false by default, so a task started with refresh() runs once and is then destroyed
     * unless a subclass overrides this.
     */
    protected boolean refreshable(Result result, TaskError error)
    {
        return false;
    }

    protected boolean validate(Result result)
    {
        return true;
    }

    protected abstract boolean onPreExecute(boolean fromRefresh);

    protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(TaskError error, boolean fromRefresh);

    protected abstract void onPostExecute(Result result, boolean fromRefresh);

    /**
     * The first run starts at once with fromRefresh false; delayMillis only applies between later
     * runs. The Handler is created on the calling thread the first time, so that thread needs a
     * Looper, and the task joins refreshingTasks so TaskContext.destroy() can stop it.
     */
    void refresh(long delayMillis, boolean backgroundRefreshable, boolean destroy)
    {
        if (destroy)
        {
            destroy();
        }
        if (delayMillis < 0)
        {
            throw new IllegalArgumentException("Error delayMillis.");
        }
        if (taskContext.handler == null)
        {
            taskContext.handler = new Handler();
        }
        if (taskContext.refreshingTasks == null)
        {
            taskContext.refreshingTasks = new HashSet<Task<?>>();
        }
        taskContext.refreshingTasks.add(this);
        mRefreshRunnable = new RefreshRunnable(delayMillis, backgroundRefreshable);
        executeTask(false);
    }

    /**
     * removeFromRefresh is false when TaskContext.destroy() is iterating its set, which it then
     * clears itself.
     */
    void destroy(boolean removeFromRefresh)
    {
        if (mRefreshRunnable != null)
        {
            mRefreshRunnable.destroy();
            mRefreshRunnable = null;
        }
        if (mCurrentTask != null)
        {
            if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                mCurrentTask.cancel(true);
            }
            mCurrentTask = null;
        }
        if (removeFromRefresh && taskContext.refreshingTasks != null)
        {
            taskContext.refreshingTasks.remove(this);
        }
    }

    long delayMillis(long delayMills, boolean refreshable)
    {
        // The 100 ms floor applies only when a paused context postpones a refresh; e.g. a delay of
        // 0 waits 100 ms per retry, while a normal schedule uses the delay as given.
        return refreshable ? Math.max(delayMills, MIN_WAITING_DELAY) : delayMills;
    }

    protected void executeTask(boolean fromRefresh)
    {
        IMPL.executeTask(mCurrentTask = new InnerTask(fromRefresh), mExecutor);
    }

    private class InnerTask extends AsyncTask<Void, Void, TaskResult<Result>>
    {

        private boolean mFromRefresh;

        private InnerTask(boolean fromRefresh)
        {
            mFromRefresh = fromRefresh;
        }

        @Override
        protected void onPreExecute()
        {
            // Destroying here cancels this AsyncTask before its background work starts; a
            // cancelled AsyncTask goes to onCancelled rather than onPostExecute, so no callback
            // runs.
            if (taskContext.destroyed || !Task.this.onPreExecute(mFromRefresh))
            {
                Task.this.destroy();
            }
        }

        @Override
        protected TaskResult<Result> doInBackground(Void... params)
        {
            TaskResult<Result> taskResult;
            try
            {
                Result result = Task.this.doInBackground();
                // A null result or one rejected by validate() is reported as DATA_NOT_FOUND, the
                // same as a NotFoundException.
                if (result != null && Task.this.validate(result))
                {
                    taskResult = new TaskResult<Result>(result);
                }
                else
                {
                    taskResult = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
                }
            }
            catch (NotFoundException e)
            {
                taskResult = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
            }
            catch (ConnectionException e)
            {
                taskResult = new TaskResult<Result>(TaskError.CONNECTION_ERROR);
            }
            catch (ParserException e)
            {
                taskResult = new TaskResult<Result>(TaskError.DATA_PARSE_ERROR);
            }
            return taskResult;
        }

        @Override
        protected void onPostExecute(TaskResult<Result> taskResult)
        {
            // Once the context is destroyed no callback is delivered and the task is only torn
            // down.
            if (!taskContext.destroyed)
            {
                if (taskResult.result != null)
                {
                    Task.this.onPostExecute(taskResult.result, mFromRefresh);
                }
                else
                {
                    Task.this.onError(taskResult.error, mFromRefresh);
                }
                // Returning early keeps the RefreshRunnable and the registration alive; any other
                // outcome falls through to destroy().
                if (mRefreshRunnable != null && Task.this.refreshable(taskResult.result, taskResult.error))
                {
                    mRefreshRunnable.postExecute(false);
                    return;
                }
            }
            Task.this.destroy();
        }

    }

    private class RefreshRunnable implements Runnable
    {

        private final long delayMillis;

        private final boolean backgroundRefreshable;

        private RefreshRunnable(long delayMillis, boolean backgroundRefreshable)
        {
            this.delayMillis = delayMillis;
            this.backgroundRefreshable = backgroundRefreshable;
        }

        private void postExecute(boolean refreshable)
        {
            if (taskContext.handler != null)
            {
                taskContext.handler.postDelayed(this, Task.this.delayMillis(delayMillis, refreshable));
            }
        }

        private void destroy()
        {
            if (taskContext.handler != null)
            {
                taskContext.handler.removeCallbacks(this);
            }
        }

        @Override
        public void run()
        {
            // A runnable left over after destroy or replaced by a newer refresh removes itself
            // instead of running.
            if (!taskContext.destroyed && mRefreshRunnable == this)
            {
                // While the context is paused, a non-background task keeps rescheduling itself
                // with the 100 ms floor until it resumes.
                if (backgroundRefreshable || !taskContext.paused)
                {
                    executeTask(true);
                }
                else
                {
                    postExecute(true);
                }
            }
            else
            {
                destroy();
            }
        }

    }

}
