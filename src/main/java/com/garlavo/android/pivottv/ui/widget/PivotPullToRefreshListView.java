/*
 * Pull-to-refresh list view that relabels each loading layout the library creates, using app
 * strings chosen by pull direction. Overriding createLoadingLayout means labels are set as soon as
 * the library builds a layout, so callers never need to set them by hand.
 */
package com.garlavo.android.pivottv.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.garlavo.android.pivottv.R;

public class PivotPullToRefreshListView extends PullToRefreshListView {

    public PivotPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PivotPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public PivotPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PivotPullToRefreshListView(Context context) {
        super(context);
    }

    /**
     * Hooks the library's layout factory; the superclass result is returned as is apart from its
     * three labels.
     */
    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout loadingView = super.createLoadingLayout(context, mode, attrs);
        initPullRefreshLabels(loadingView, mode);

        return loadingView;
    }

    /**
     * Sets the pull, release and refreshing labels: PULL_FROM_END gets the pull-up strings and
     * PULL_FROM_START the pull-down strings. Any other mode value falls to default and keeps
     * whatever labels the layout already had.
     */
    public void initPullRefreshLabels(LoadingLayout loadingView, Mode mode) {
        // A null layout or mode is a no-op, which also keeps the switch from throwing
        // NullPointerException on a null enum.
        if (loadingView == null || mode == null) {
            return;
        }

        switch (mode) {
            case PULL_FROM_END:
                loadingView.setPullLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESH));
                loadingView.setReleaseLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_UP_RELEASE));
                loadingView.setRefreshingLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESHING));
                break;

            case PULL_FROM_START:
                loadingView.setPullLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESH));
                loadingView.setReleaseLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_RELEASE));
                loadingView.setRefreshingLabel(getContext().getString(
                        R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESHING));
                break;

            default:
                break;

        }
    }
}
