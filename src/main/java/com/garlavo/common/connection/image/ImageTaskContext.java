package com.garlavo.common.connection.image;

import java.util.ArrayList;

/**
 * Lifecycle state shared by the image tasks of one screen. A loaded image reaches its view only
 * while the context is started and shown; one that arrives while stopped or hidden waits for
 * start() or show(). destroy() cancels every task. All calls are made on the main thread.
 */
public class ImageTaskContext {

    private final ArrayList<ImageTask> mTasks = new ArrayList<>();

    private boolean mStarted;

    private boolean mHidden;

    private boolean mDestroyed;

    public void create() {
        mDestroyed = false;
    }

    public void start() {
        mStarted = true;
        deliverFinished();
    }

    /**
     * Delivery follows start/stop and show/hide only: a paused screen is still visible.
     */
    public void resume() {}

    public void pause() {}

    public void stop() {
        mStarted = false;
    }

    public void hide() {
        mHidden = true;
    }

    public void show() {
        mHidden = false;
        deliverFinished();
    }

    public void destroy() {
        mDestroyed = true;
        for (ImageTask task : mTasks) {
            task.cancel();
        }
        mTasks.clear();
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void add(ImageTask task) {
        mTasks.add(task);
    }

    void remove(ImageTask task) {
        mTasks.remove(task);
    }

    /**
     * Called when a task has its result: shown now if the context allows, else kept until it
     * does.
     */
    void finished(ImageTask task) {
        if (mStarted && !mHidden && !mDestroyed) {
            mTasks.remove(task);
            task.deliver();
        }
    }

    private void deliverFinished() {
        if (mStarted && !mHidden && !mDestroyed) {
            for (ImageTask task : new ArrayList<>(mTasks)) {
                if (task.isFinished()) {
                    mTasks.remove(task);
                    task.deliver();
                }
            }
        }
    }
}
