package com.garlavo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * The abstract class that can be inherited by the fragment with additional behaviors .
 * <ul>
 * <li>A new {@link com.garlavo.common.component.task.TaskContext} for each fragment</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * To indicate whether the fragment is paused or not.
     * {@link #onPause()}
     */
    private boolean mPaused = true;

    /**
     * To indicate whether the fragment is destroyed
     */
    private boolean mDestroyed = true;

    /**
     * Each fragment owns its own task contexts, and their lifecycle calls are driven only by the
     * fragment callbacks below.
     */
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The contexts are created here rather than in onCreate. Tasks submitted before
        // onActivityCreated run against contexts that have not been created yet.
        super.onActivityCreated(savedInstanceState);
        // Both flags start true, so isDestroyed() and isPaused() report true until this callback
        // and onResume have run.
        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Image work follows start/stop, while general tasks follow only
        // create/resume/pause/destroy.
        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the contexts resume, so tasks resumed here already see the
        // fragment as running.
        mPaused = false;
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // Tasks are paused before super.onPause(), so no task continues while the fragment is
        // already paused.
        mTaskContext.pause();
        mImageTaskContext.pause();
        // The flag is set only after both contexts are paused.
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses tasks just as onPause does, and isPaused() then reports true even while
        // the fragment is still resumed.
        if (hidden) {
            mImageTaskContext.hide();
            mTaskContext.pause();
            mPaused = true;
        } else {
            // Showing resumes tasks and clears the paused flag even if onResume has not been
            // called. The hidden state and the lifecycle state share one flag.
            mImageTaskContext.show();
            mTaskContext.resume();
            mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        // Contexts are destroyed before super.onDestroy(), and mDestroyed becomes true only after
        // both are torn down.
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * @return {@link TaskContext} for executing async task.
     */
    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    /**
     * To see whether the fragment is paused.
     *
     * @return true if paused, false otherwise.
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * To see whether the fragment is destroyed.
     *
     * @return true if destroyed, false otherwise.
     */
    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * The abstract class that can be inherited by the task to use the ui context.
     */
    public abstract class BaseTask<Result> extends Task<Result> {

        /**
         * The no-argument constructor binds the task to this fragment's context. That is why
         * BaseTask is an inner class and needs an enclosing fragment instance.
         */
        public BaseTask() {
            super(mTaskContext);
        }

        /**
         * Use this constructor to run the task under another context, which then controls its
         * lifecycle instead of this fragment.
         */
        public BaseTask(TaskContext taskContext) {
            super(taskContext);
        }

    }

    /**
     * @return {@link ImageTaskContext} for executing image tasks.
     */
    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    public ImageTask obtainImageTask() {
        // The obtained task is bound to this fragment's image context, so it follows the
        // fragment's start, stop, hide and destroy calls.
        return ImageTask.obtain(mImageTaskContext);
    }

    public void fetchThemedImage(ImageTask task) {
        // The themed, temporary and persistent variants differ only in which shared ImageFetcher
        // runs the task.
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(String url, View target) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, target));
    }

    public void fetchThemedImage(String url, View target, ProgressBar loadingView, int stubImageResId) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, target, loadingView, stubImageResId));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View target) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, target));
    }

    public void fetchTemporaryImage(String url, View target, ProgressBar loadingView, int stubImageResId) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, target, loadingView, stubImageResId));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View target) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, target));
    }

    public void fetchPersistentImage(String url, View target, ProgressBar loadingView, int stubImageResId) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, target, loadingView, stubImageResId));
    }
}
