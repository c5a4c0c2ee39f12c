/*
 * Shows free-preview programs in a horizontal list on tablets and opens a program's detail screen
 * when one is tapped. The views are bound first, then an empty list and its adapter are created,
 * and the base class's fetch task is started with them. The loading view's retry runs the same
 * task again with the same list, adapter and flags.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class FreePreviewFragmentTablet  extends OnDemandFragmentBase{
    private LoadingView mLoadingFeaturesView;
    private OnDemandAdapterImp mFeaturesAdapter;
    private List<OnDemandSupport> mFeaturesList;
    private HorizontalListView mFeaturesListView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findView must run before setAdapter, which attaches to the list view it binds; the task
        // then receives the list and adapter that setAdapter created.
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setAdapter();
        excuteBaseTask(mFeaturesAdapter, mFeaturesList, mLoadingFeaturesView, false,true);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_free_preview;
    }

    @Override
    protected String getFeedUrl(boolean isChoose) {
        // isChoose is ignored; test mode uses the general features feed, otherwise the feed for
        // the category id configured under catFree.
        return DeviceUtil.isTestMode()?FeedUtil.getFeaturesFeedUrl(getActivity())
                : FeedUtil.getFeaturesFeedUrlById(getActivity(),ConfigManager.getValue("catFree"));
    }

     private void setAdapter() {
        mFeaturesList = new ArrayList<>();
        // Anonymous subclass that only swaps in the tablet item layout.
        mFeaturesAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(),
                mFeaturesList, getImageTaskContext(), false, true) {

            @Override
            protected int getItemLayout() {
                return R.layout.item_free_preview_tablet;
            }
        };
        mFeaturesListView.setAdapter(mFeaturesAdapter);
        mFeaturesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The emptiness check skips taps while nothing is loaded; otherwise position
                // indexes the same list the adapter shows.
                if(mFeaturesList != null && mFeaturesList.size() > 0) {
                    toDetailPage(mFeaturesList.get(position));
                }
            }
        });
    }

    private void toDetailPage(OnDemandSupport program){
        // Doc items get their user-auth flag set to false before they are handed to the detail
        // screen.
        if (program instanceof Doc) {
            ((Doc) program).setUserAuth(false);
        }

        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // The program is passed as an extra under the DETAIL.ONDEMANDITEM key.
        intent.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        startActivity(intent);

    }

    private void findView(View view) {
        mFeaturesListView = (HorizontalListView)view.findViewById(R.id.fragment_on_demand_features_content);

        mLoadingFeaturesView = (LoadingView) view.findViewById(R.id.comp_on_demand_features_loading);
        // Passes the holder that wraps the list content to the loading view.
        mLoadingFeaturesView.applyContentPanel(view.findViewById(R.id.fragment_on_demand_features_content_holder));
        mLoadingFeaturesView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                // Retry reruns the same fetch with the same list, adapter, loading view and flags.
                excuteBaseTask(mFeaturesAdapter, mFeaturesList, mLoadingFeaturesView, false,true);
            }
        });
    }

    @Override
    protected String getPageName() {
        // No page name is given for this screen.
        return null;
    }

}
