/*
 * Shows the tablet home screen: an ad image above a horizontal list of on-demand items read from a
 * feed. onActivityCreated binds the views, loads the ad and attaches an adapter over mDataList.
 * onStart then fetches the list, so the adapter exists before any fetch result arrives.
 * refreshListView runs a PivotTask whose callbacks move the LoadingView between loading, content
 * and error states, and refill mDataList in place. Tapping an item opens DetailActivity with that
 * item as an extra.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.home.HomeOnDemand;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentTablet extends HomeFragmentBase implements AdapterView.OnItemClickListener {

    private LoadingView mListLoadingView;
    private ImageView mAdImage;

    /**
     * The fetch currently in flight, kept so that a new refresh can destroy it before starting
     * another.
     */
    private PivotTask mListTask;

    private HorizontalListView mHorizontalListView;
    private OnDemandAdapterImp mListAdapter;
    /**
     * The same list instance is handed to the adapter, so fetch results clear and refill it rather
     * than replace it.
     */
    private List<OnDemandSupport> mDataList;

    @Override
    protected int getLayout() {

        return R.layout.fragment_home_tablet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        findView(getView());

        loadAD();

        setAdapter();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs on every start, so coming back from DetailActivity reloads the list.
        refreshListView();
    }

    private void loadAD() {

        // The ad image and its link both come from config values, not from the list feed.
        AssistUtil.loadAD(getActivity(), mAdImage, ConfigManager.getValue("adHomeImage"), ConfigManager.getValue("adHomeLink"));
    }

    private void setAdapter() {

        mDataList = new ArrayList<>();
        // The adapter is built over the empty mDataList; later fetches fill that list and notify
        // the adapter.
        mListAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(), mDataList, getImageTaskContext(), false, true);
        mHorizontalListView.setAdapter(mListAdapter);
        mHorizontalListView.setOnItemClickListener(this);
    }

    private void findView(View root) {

        mHorizontalListView = (HorizontalListView) root.findViewById(R.id.fragment_home_list_view);

        mAdImage = (ImageView) root.findViewById(R.id.fragment_home_ad);

        mListLoadingView = (LoadingView) root.findViewById(R.id.fragment_home_list_loading);
        // Starts in the content state so the list shows until a fetch calls showLoading, and the
        // list is handed to the loading view as its content panel.
        mListLoadingView.showContent();
        mListLoadingView.applyContentPanel(mHorizontalListView);
        mListLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View retryView) {

                refreshListView();
            }
        });
    }

    protected void refreshListView() {

        // Destroying the previous task before replacing it means this fragment holds at most one
        // list fetch at a time.
        if (mListTask != null) {
            mListTask.destroy();
        }

        mListTask = new PivotTask(getTaskContext(), getListFeedUrl(), new HomeOnDemand()) {
            @Override
            protected void onStart() {

                if (mListLoadingView != null) {
                    mListLoadingView.showLoading();
                }
            }

            @Override
            protected void onError(ERROR error, String gotData) {

                FeedUtil.errorStation(mListLoadingView, error);
            }

            @Override
            protected void onAccess(Object data, String gotData) {

                HomeOnDemand param = (HomeOnDemand) data;
                // Cleared before the null checks, so a null result or response leaves the list
                // empty.
                mDataList.clear();
                if (null != param && null != param.getResponse()) {
                    Doc[] docs = param.getResponse().getDocs();
                    for (Doc doc : docs) {
                        if (doc != null) {
                            mDataList.add(doc);
                        }
                    }
                }
                // The adapter is notified after the list is rebuilt so the horizontal list redraws
                // from the new contents.
                mListAdapter.notifyDataSetChanged();

                if (mListLoadingView != null) {
                    mListLoadingView.showContent();
                }

                // Null docs are filtered out above, so a response whose docs are, for example,
                // [null, null] also lands here and shows the no-retry message.
                if (mDataList.size() <= 0) {
                    mListLoadingView.setSupportRetryView(false);
                    mListLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
            }
        };
        mListTask.execute();
    }

    private String getListFeedUrl() {

        return FeedUtil.getHomeOnDemndFeedUrl(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards the click position against a list that shrank after the view was laid out.
        if (null != mDataList && mDataList.size() > position) {
            toDetailPage(mDataList.get(position));
        }
    }

    private void toDetailPage(OnDemandSupport program) {

        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        startActivity(intent);
    }
}
