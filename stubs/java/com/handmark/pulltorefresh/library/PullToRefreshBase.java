/*
 * Stand-in for the pull-to-refresh list widget, which can't be had here: a small working
 * replacement written from the app's calls. This is the base: a vertical layout holding a header
 * loading strip, the refreshable view and a footer loading strip.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pulling the view down at its start (or up at its end), as far as the threshold, and letting go
 * shows the refreshing label and calls the listener; onRefreshComplete hides the strip again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The directions that may be pulled. */
    public enum Mode {
        /**
         * Lacks the library's DISABLED and MANUAL_REFRESH_ONLY modes.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** How the loading strips look; this stand-in has one look. */
    public enum AnimationStyle {
        PLAIN
    }

    /** Told when a pull from the start or from the end is let go past the threshold. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float THRESHOLD_DP = 64;

    private final T mRefreshableView;

    private final LoadingLayout mHeader;

    private final LoadingLayout mFooter;

    private final int mTouchSlop;

    private final int mThreshold;

    private Mode mMode;

    private OnRefreshListener2<T> mListener;

    private float mDownY;

    /** The strip being pulled, or null. */
    private LoadingLayout mPulled;

    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    /**
     * attrs are not read for a mode, so this always starts as PULL_FROM_START; the library reads
     * its ptrMode attribute.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    /**
     * style is ignored here; in the library it picks the rotating or flipping indicator.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mHeader = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createLoadingLayout(context, Mode.PULL_FROM_END, null);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its very start, so that it may be pulled down. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its very end, so that it may be pulled up. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Makes the strip for one end: the header for PULL_FROM_START, the footer for PULL_FROM_END.
     */
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context, mode);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Only stores the mode; the library also adds or removes its strips to suit it.
     */
    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Ends the refresh and hides the strips. */
    public final void onRefreshComplete() {
        // Resets at once; the library scrolls the strip back with an animation.
        mRefreshing = false;
        mPulled = null;
        mHeader.reset();
        mFooter.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                    mPulled = mHeader;
                } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                    mPulled = mFooter;
                }
                break;
            default:
                break;
        }
        return mPulled != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPulled == null || mRefreshing) {
            return false;
        }
        // The strip does not follow the finger here; the library scrolls by the pull distance.
        float distance = Math.abs(event.getY() - mDownY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (distance >= mThreshold) {
                    mPulled.releaseToRefresh();
                } else {
                    mPulled.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= mThreshold) {
                    startRefresh(mPulled);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(LoadingLayout pulled) {
        mRefreshing = true;
        pulled.refreshing();
        if (mListener != null) {
            if (pulled == mHeader) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }
}
