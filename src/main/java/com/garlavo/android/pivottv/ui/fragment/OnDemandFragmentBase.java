/*
 * Loads the on-demand feed into a caller-supplied list and adapter with a PivotTask, and reports
 * progress on a LoadingView. A flag picks between the featured-document feed, parsed into
 * HomeOnDemand, and the category feed, parsed into OnDemandCats. excuteBaseTask stores the
 * adapter, list and loading view in fields, and the task callbacks read those fields rather than
 * the parameters. A task that finishes after a newer call therefore fills the newer call's list
 * and adapter. Subclasses supply the layout and decide when to call excuteBaseTask.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.support.v4.app.DialogFragment;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.home.HomeOnDemand;
import com.garlavo.android.pivottv.bean.ondemand.OnDemandCats;
import com.garlavo.android.pivottv.bean.ondemand.SubCategory;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.widget.LoadingView;

import java.util.List;

public abstract class OnDemandFragmentBase extends BaseContentFragment {

    /**
     * Set on each excuteBaseTask call and read by that call's task callbacks.
     */
    private OnDemandAdapterImp mAdapter;
    private List<OnDemandSupport> mDataList;
    private LoadingView mLoadingView;

    /**
     * isChooseFeachers selects both the feed URL and the bean the response is parsed into.
     * isRefresh only selects how the adapter is notified. The task is started here and not kept,
     * so a second call does not cancel the first.
     */
    protected void excuteBaseTask(final OnDemandAdapterImp adapterImp, final List<OnDemandSupport> dataList, final LoadingView loadingView, final boolean isRefresh, final boolean isChooseFeachers) {
        mAdapter = adapterImp;
        mDataList = dataList;
        mLoadingView = loadingView;
        // The same flag goes to getFeedUrl and to the bean choice, so the URL and the parse target
        // always match. For example, true yields the features URL with a HomeOnDemand.
        PivotTask mTask = new PivotTask(getTaskContext(), getFeedUrl(isChooseFeachers), isChooseFeachers ? new HomeOnDemand() : new OnDemandCats()) {

            @Override
            protected void onStart() {
                if (mLoadingView != null) {
                    mLoadingView.showLoading();
                }
            }

            @Override
            protected void onError(ERROR error, String url) {
                FeedUtil.errorStation(mLoadingView, error);
            }

            @Override
            protected void onAccess(Object result, String url) {
                // The list is cleared before the null checks, so an empty or unparsable response
                // still notifies the adapter and shows the empty state.
                mDataList.clear();
                if (isChooseFeachers) {
                    // The cast relies on the task returning the bean type chosen for this flag;
                    // any other type throws ClassCastException.
                    HomeOnDemand onDemandFeatures = (HomeOnDemand) result;
                    if (onDemandFeatures != null && onDemandFeatures.getResponse() != null && onDemandFeatures.getResponse().getDocs() != null) {
                        Doc[] docs = onDemandFeatures.getResponse().getDocs();
                        for (Doc doc : docs) {
                            if (doc != null) {
                                mDataList.add(doc);
                            }
                        }
                    }
                } else {
                    OnDemandCats onDemandCat = (OnDemandCats) result;
                    mDataList.clear();
                    if (onDemandCat != null && onDemandCat.getSeriesCategory() != null) {
                        SubCategory[] categories = onDemandCat.getSeriesCategory();
                        for (SubCategory category : categories) {
                            if (category != null) {
                                mDataList.add(category);
                            }
                        }
                    }
                }
                // With isRefresh true, notifyDataSetInvalidated is sent instead of
                // notifyDataSetChanged.
                if (isRefresh) {
                    mAdapter.notifyDataSetInvalidated();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (mLoadingView != null) {
                    mLoadingView.showContent();
                }
                // Reached when the response held no non-null items, or was missing or unparsable.
                // It dereferences mLoadingView without the null check used just above.
                if (mDataList.size() <= 0) {
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
            }
        };
        mTask.execute();
    }

    /**
     * Subclasses may override this to point the base task at a different feed.
     */
    protected String getFeedUrl(boolean isChooseFoeachers) {
        return FeedUtil.getOnDemandFeedUrl(getActivity(), isChooseFoeachers);
    }

    /**
     * A null fragment is ignored, so nothing is shown.
     */
    protected void showDialogFragment(DialogFragment fragment, String fragmentTAG) {
        if (fragment != null) {
            fragment.show(getSupportFragmentManager(), fragmentTAG);
        }
    }

    @Override
    protected String getPageName() {
        // Name this screen reports as its page.
        return "Videos";
    }

}
