/*
 * Ties a plain task context and an image task context to the activity lifecycle, and sends image
 * loads to one of three shared fetchers. onCreate first lets the application restore its state
 * from the saved bundle, then creates both contexts before super.onCreate. Only the image context
 * also follows start and stop. Every fetch overload builds an ImageTask bound to this activity's
 * image context.
 */
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.BaseApplication;

public abstract class BaseActivity extends FragmentActivity {

    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApplication application = getBaseApplication();
        // Runs first because, when the application is not initialized and the bundle is null, it
        // schedules a relaunch of the launcher activity and exits the process. Otherwise it
        // rebuilds the config and custom data from the bundle.
        application.restoreIfNeeded(savedInstanceState);
        mTaskContext.create();
        mImageTaskContext.create();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseApplication application = getBaseApplication();
        // Writes the server config and custom data into the bundle that onCreate later passes to
        // restoreIfNeeded.
        application.backup(outState);
    }

    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    protected void onPause() {
        mTaskContext.pause();
        mImageTaskContext.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mImageTaskContext.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    /**
     * Gives callers a task bound to this activity's image context, to fill in themselves and pass
     * to a fetch method that takes an ImageTask.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * BaseApplication sets the themed fetcher's configuration only after the server config loads,
     * and only if isSupportThemedImage returns true, which is false by default.
     */
    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(String url, View view) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchThemedImage(String url, View view,
                                 ProgressBar progressBar, int stubImage) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext,
                url, view, progressBar, stubImage));
    }

    /**
     * The temporary fetcher is configured at launch only when isSupportTemporaryImage returns
     * true.
     */
    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View view) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(String url, View view,
                                    ProgressBar progressBar, int stubImage) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext,
                url, view, progressBar, stubImage));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View view) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view,
                                     ProgressBar progressBar, int stubImage) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext,
                url, view, progressBar, stubImage));
    }

    /**
     * The no-argument constructor binds the task to the enclosing activity's task context. The
     * other constructor lets a subclass choose a different context.
     */
    protected abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(TaskContext taskContext) {
            super(taskContext);
        }
    }
}
