/*
 * Shows two horizontally scrolling rows on a tablet: featured items filled through the base class
 * task, and series categories filled by this class's own task. onViewCreated finds the views,
 * builds both adapters over empty lists, then starts both loads. findView must run before
 * setAdapter, because setAdapter attaches adapters and listeners to the views it finds. Each row
 * has its own LoadingView whose retry reruns only that row's load. Scroll callbacks hide or show
 * gradient overlays at the row ends. Tapping an item opens DetailActivity with the item as an
 * extra.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.ondemand.OnDemandCats;
import com.garlavo.android.pivottv.bean.ondemand.SubCategory;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class OnDemandFragmentTablet extends OnDemandFragmentBase {

    /**
     * The features and series rows each have their own adapter, list view, backing list, loading
     * view and pair of edge gradients.
     */
    private OnDemandAdapterImp mFeaturesAdapter;
    private OnDemandAdapterImp mSeriesAdapter;
    private HorizontalListView mFeaturesListView;
    private HorizontalListView mSeriesListView;
    private List<OnDemandSupport> mFeaturesList;
    private List<OnDemandSupport> mSeriesList;
    private LoadingView mLoadingFeaturesView;
    private LoadingView mLoadingSeriesView;
    private View mGradientImageFeaturesRight;
    private View mGradientImageFeaturesLeft;
    private View mGradientImageSeriesRight;
    private View mGradientImageSeriesLeft;
    /**
     * Only the series task is kept, so a new series load can destroy the previous one. The
     * features task is not tracked here.
     */
    private PivotTask mSeriesTask;

    @Override
    protected int getLayout() {
        return R.layout.fragment_on_demand_tablet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setAdapter();
        // The last argument, true, requests the features feed; isRefresh false means the adapter
        // gets notifyDataSetChanged.
        excuteBaseTask(mFeaturesAdapter, mFeaturesList, mLoadingFeaturesView, false, true);
        excuteSeriesTask();
    }

    private void setAdapter() {
        mFeaturesList = new ArrayList<>();
        // The adapter wraps the same list object that the load task later clears and refills.
        mFeaturesAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(), mFeaturesList, getImageTaskContext(), false, true);
        mFeaturesListView.setAdapter(mFeaturesAdapter);
        mFeaturesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The guard only rejects an empty list; the position is taken as it comes from the
                // list view.
                if ((mFeaturesList != null) && (mFeaturesList.size() > 0)) {
                    // This resolves to the OnDemandSupport overload of toDetailPage, since the
                    // list's element type is OnDemandSupport.
                    toDetailPage(mFeaturesList.get(position));
                }
            }
        });
        // At the right end the right gradient is hidden, and away from it the gradient is shown
        // again. The left gradient follows the start of the row the same way.
        mFeaturesListView.setOnScrollRightBottomListener(new HorizontalListView.OnScrollRightBottomListener() {

            @Override
            public void onScrollRefresh() {
            }

            @Override
            public void onScrollButtom() {
                mGradientImageFeaturesRight.setVisibility(View.GONE);
            }

            @Override
            public void onScrollButtomNormal() {
                mGradientImageFeaturesRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollBegin() {
                mGradientImageFeaturesLeft.setVisibility(View.GONE);
            }

            @Override
            public void onScrollBeginNormal() {
                mGradientImageFeaturesLeft.setVisibility(View.VISIBLE);
            }
        });
        mSeriesList = new ArrayList<>();
        mSeriesAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(), mSeriesList, getImageTaskContext(), false, false);
        mSeriesListView.setAdapter(mSeriesAdapter);
        mSeriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Items that are not SubCategory are ignored. The cast then selects the
                // SubCategory overload of toDetailPage.
                if ((mSeriesList != null) && (mSeriesList.size() > 0) && (mSeriesList.get(position) instanceof SubCategory)) {
                    toDetailPage((SubCategory) mSeriesList.get(position));
                }
            }
        });
        mSeriesListView.setOnScrollRightBottomListener(new HorizontalListView.OnScrollRightBottomListener() {

            @Override
            public void onScrollRefresh() {
            }

            @Override
            public void onScrollButtomNormal() {
                mGradientImageSeriesRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollButtom() {
                mGradientImageSeriesRight.setVisibility(View.GONE);
            }

            @Override
            public void onScrollBegin() {
                mGradientImageSeriesLeft.setVisibility(View.GONE);
            }

            @Override
            public void onScrollBeginNormal() {
                mGradientImageSeriesLeft.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both overloads put the item under the same extras key, so DetailActivity reads either one
     * from the same place.
     */
    private void toDetailPage(SubCategory subcategory) {
        Intent detail = new Intent(getActivity(), DetailActivity.class);
        detail.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), subcategory);
        startActivity(detail);
    }

    private void toDetailPage(OnDemandSupport program) {
        Intent detail = new Intent(getActivity(), DetailActivity.class);
        detail.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        startActivity(detail);
    }

    private void findView(View view) {
        mGradientImageFeaturesRight = view.findViewById(R.id.fragment_on_demand_features_gradient_right);
        mGradientImageFeaturesLeft = view.findViewById(R.id.fragment_on_demand_features_gradient_left);
        mGradientImageSeriesRight = view.findViewById(R.id.fragment_on_demand_series_gradient_right);
        mGradientImageSeriesLeft = view.findViewById(R.id.fragment_on_demand_series_gradient_left);
        mFeaturesListView = (HorizontalListView) view.findViewById(R.id.fragment_on_demand_features_content);
        mSeriesListView = (HorizontalListView) view.findViewById(R.id.fragment_on_demand_series_content);
        mLoadingFeaturesView = (LoadingView) view.findViewById(R.id.comp_on_demand_features_loading);
        mLoadingSeriesView = (LoadingView) view.findViewById(R.id.comp_on_demand_series_loading);
        // For features the loading view controls a holder view around the list. For series it
        // controls the list view itself.
        mLoadingFeaturesView.applyContentPanel(view.findViewById(R.id.fragment_on_demand_features_content_holder));
        mLoadingSeriesView.applyContentPanel(view.findViewById(R.id.fragment_on_demand_series_content));
        mLoadingFeaturesView.setOnRetryListener(new LoadingView.OnRetryListener() {

            @Override
            public void onRetry(View v) {
                // Retry repeats the initial features request with the same adapter, list and
                // flags.
                excuteBaseTask(mFeaturesAdapter, mFeaturesList, mLoadingFeaturesView, false, true);
            }
        });
        mLoadingSeriesView.setOnRetryListener(new LoadingView.OnRetryListener() {

            @Override
            public void onRetry(View v) {
                excuteSeriesTask();
            }
        });
    }

    private String getSeriesFeedUrl() {
        return FeedUtil.getSeriesFeedUrl(getActivity());
    }

    /**
     * Any previous series task is destroyed before the new one starts, so at most one series task
     * from this fragment is left running.
     */
    protected void excuteSeriesTask() {
        if (mSeriesTask != null) {
            mSeriesTask.destroy();
        }
        mSeriesTask = new PivotTask(getTaskContext(), getSeriesFeedUrl(), new OnDemandCats()) {

            @Override
            protected void onStart() {
                if (mLoadingSeriesView != null) {
                    mLoadingSeriesView.showLoading();
                }
            }

            @Override
            protected void onError(ERROR error, String url) {
                FeedUtil.errorStation(mLoadingSeriesView, error);
            }

            @Override
            protected void onAccess(Object result, String url) {
                OnDemandCats onDemand = (OnDemandCats) result;
                // As in the base class, an empty or null response clears the list, notifies the
                // adapter and shows the empty state.
                mSeriesList.clear();
                if (onDemand != null && onDemand.getSeriesCategory() != null) {
                    SubCategory[] subCategories = onDemand.getSeriesCategory();
                    for (SubCategory subCategory : subCategories) {
                        if (subCategory != null) {
                            mSeriesList.add(subCategory);
                        }
                    }
                }
                // Unlike the base task, this always uses notifyDataSetChanged; there is no
                // invalidation path.
                mSeriesAdapter.notifyDataSetChanged();
                if (mLoadingSeriesView != null) {
                    mLoadingSeriesView.showContent();
                }
                // Reached when the response was missing or had no non-null categories. Retry is
                // turned off because reloading is not expected to help.
                if (mSeriesList.size() <= 0) {
                    mLoadingSeriesView.setSupportRetryView(false);
                    mLoadingSeriesView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
            }
        };
        mSeriesTask.execute();
    }
}
