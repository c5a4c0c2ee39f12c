/*
 * Stand-in for the pull-to-refresh list widget, which can't be had here: a small working
 * replacement written from the app's calls. This is the strip shown above or below the list while
 * it is pulled, with its three labels.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header or footer strip of a pull-to-refresh list; it shows the label of the current state.
 */
public class LoadingLayout extends FrameLayout {

    private final TextView mText;

    private CharSequence mPullLabel;

    private CharSequence mReleaseLabel;

    private CharSequence mRefreshingLabel;

    /**
     * The mode is ignored in this stub, and every label stays null until a setter is called. The
     * library instead uses mode to pick default pull, release and refreshing labels from its
     * resources.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        mText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    /** Pulled, but not yet far enough. */
    public void pullToRefresh() {
        show(mPullLabel);
    }

    /** Pulled far enough: letting go refreshes. */
    public void releaseToRefresh() {
        show(mReleaseLabel);
    }

    public void refreshing() {
        show(mRefreshingLabel);
    }

    /** Hidden again. */
    public void reset() {
        // Hiding the whole strip is stub behaviour. The library's reset only restores the pull
        // label and the header image, and leaves the strip's visibility as it was.
        mText.setText(mPullLabel);
        setVisibility(GONE);
    }

    private void show(CharSequence label) {
        mText.setText(label);
        setVisibility(VISIBLE);
    }
}
