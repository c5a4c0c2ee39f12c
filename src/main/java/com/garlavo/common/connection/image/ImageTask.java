package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.Future;

/**
 * One image to load into a view, run by an {@link ImageFetcher} under an
 * {@link ImageTaskContext}. An ImageView gets the image as its content, any other view as its
 * background.
 */
public class ImageTask {

    /**
     * Whether a cache is read and written for this task.
     */
    public enum Mode {
        ENABLED,
        DISABLED
    }

    public Mode memoryCacheMode = Mode.ENABLED;

    public Mode discCacheMode = Mode.ENABLED;

    final ImageTaskContext context;

    final String url;

    final View target;

    private final ProgressBar mProgress;

    /**
     * The task's own image, shown while loading and on failure in place of the configured ones.
     */
    private final int mImage;

    private int mErrorImage;

    private Bitmap mBitmap;

    private boolean mFinished;

    private boolean mCancelled;

    Future<?> future;

    private ImageTask(ImageTaskContext context, String url, View target, ProgressBar progress,
                      int image) {
        this.context = context;
        this.url = url;
        this.target = target;
        mProgress = progress;
        mImage = image;
    }

    public static ImageTask obtain(ImageTaskContext context) {
        return obtain(context, null, null);
    }

    public static ImageTask obtain(ImageTaskContext context, String url, View target) {
        return obtain(context, url, target, null, 0);
    }

    public static ImageTask obtain(ImageTaskContext context, String url, View target,
                                   ProgressBar progress, int stubImageResId) {
        return new ImageTask(context, url, target, progress, stubImageResId);
    }

    /**
     * Shows the stub image and the progress bar while the image loads.
     */
    void start(ImageFetcherConfiguration config) {
        mErrorImage = mImage != 0 ? mImage : config.errorImage;
        int stub = mImage != 0 ? mImage : config.stubImage;
        if (stub != 0) {
            setImageResource(stub);
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the result (null on failure) and hands the task to its context for delivery.
     */
    void finish(Bitmap bitmap) {
        if (!mCancelled) {
            mBitmap = bitmap;
            mFinished = true;
            context.finished(this);
        }
    }

    boolean isFinished() {
        return mFinished;
    }

    void cancel() {
        mCancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Sets the image, or the error image on failure, unless a newer task took the view.
     */
    void deliver() {
        if (!ImageFetcher.isCurrentTask(this)) {
            return;
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mBitmap != null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageBitmap(mBitmap);
            } else if (target != null) {
                target.setBackground(new BitmapDrawable(target.getResources(), mBitmap));
            }
        } else if (mErrorImage != 0) {
            setImageResource(mErrorImage);
        }
    }

    private void setImageResource(int resId) {
        if (target instanceof ImageView) {
            ((ImageView) target).setImageResource(resId);
        } else if (target != null) {
            target.setBackgroundResource(resId);
        }
    }
}
