/*
 * Lists on-demand items in a horizontal strip and switches between features and series through a
 * drop-down popup. The choice is stored by SettingsUtil and restored when the view is created. The
 * first display and each switch go through refreshButton. It updates the label and the highlighted
 * option, replaces the adapter and its list, and starts the base class's load through
 * excuteBaseTask. Tapping an item opens DetailActivity with that item in the intent.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class OnDemandFragment extends OnDemandFragmentBase implements View.OnClickListener, LoadingView.OnRetryListener, AdapterView.OnItemClickListener {
    
    private TextView mSelector;
    private View mSelectFeatures;
    private View mSelectSeries;
    private HorizontalListView mHorizontalListView;
    private OnDemandAdapterImp mAdapter;
    private List<OnDemandSupport> mDataList;
    private PopupWindow mSelectorPopUp;
    /**
     * True for features, false for series; the same flag goes to the adapter and to excuteBaseTask
     * so both use one type.
     */
    private boolean mIsChooseFeachers;
    private LoadingView mLoadingView;
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_on_demand;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Read after initView because refreshButton needs mSelector and both popup options to
        // exist.
        mIsChooseFeachers = SettingsUtil.getOnDemandType(getActivity());
        refreshButton();
    }
    
    private void setAdapter() {
        // A new list and adapter on every call, so items of the previous type never mix into the
        // new list.
        mDataList = new ArrayList<OnDemandSupport>();
        mAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(), mDataList, getImageTaskContext(), false, mIsChooseFeachers);
        mHorizontalListView.setAdapter(mAdapter);
        mHorizontalListView.setOnItemClickListener(this);
    }
    
    private void initView(View view) {
        mSelector = (TextView) view.findViewById(R.id.fragment_on_demand_selector);
        mSelector.setOnClickListener(this);
        View mSelectorContentView = getLayoutInflater().inflate(R.layout.comp_on_demand_drop_down_list, null, false);
        mSelectFeatures = mSelectorContentView.findViewById(R.id.comp_on_demand_drop_down_list_features_container);
        mSelectFeatures.setOnClickListener(this);
        mSelectSeries = mSelectorContentView.findViewById(R.id.comp_on_demand_drop_down_list_series_container);
        mSelectSeries.setOnClickListener(this);
        mSelectorPopUp = new PopupWindow(mSelectorContentView, getResources().getDimensionPixelSize(R.dimen.fragment_on_demand_selector_tips_drop_down_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectorPopUp.setOutsideTouchable(true);
        mSelectorPopUp.setFocusable(true);
        mSelectorPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_app_bg_transparent));
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.fragment_on_demand_horizontal_content);
        
        mLoadingView = (LoadingView) view.findViewById(R.id.comp_on_demand_loading);
        mLoadingView.showContent();
        mLoadingView.applyContentPanel(mHorizontalListView);
        mLoadingView.setOnRetryListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_on_demand_drop_down_list_features_container:
                mIsChooseFeachers = true;
                mSelector.setText(R.string.FRAGMENT_ON_DEMAND_FEATURES_TITLE);
                // The popup is dismissed before reloading; saveChoose then stores the flag so the
                // next onViewCreated starts on features.
                mSelectorPopUp.dismiss();
                refreshButton();
                saveChoose();
                
                break;

            case R.id.comp_on_demand_drop_down_list_series_container:
                mIsChooseFeachers = false;
                mSelector.setText(R.string.FRAGMENT_ON_DEMAND_SERIES_TITLE);
                mSelectorPopUp.dismiss();
                refreshButton();
                saveChoose();
                break;
            
            case R.id.fragment_on_demand_selector:
                // Shown below the selector, shifted left by the drop-down margin dimension.
                mSelectorPopUp.showAsDropDown(v, -getResources().getDimensionPixelOffset(R.dimen.comp_on_demand_drop_down_list_margin), 0);
                break;
            
        }
    }
    
    private void refreshButton() {
        mSelector.setText(mIsChooseFeachers ? R.string.FRAGMENT_ON_DEMAND_FEATURES_TITLE : R.string.FRAGMENT_ON_DEMAND_SERIES_TITLE);
        // The chosen option gets the _dn background and the other the state background; with
        // features chosen, features is _dn and series is state.
        if (mIsChooseFeachers) {
            mSelectFeatures.setBackgroundResource(R.drawable.popup_window_settings_bg_dn);
            mSelectSeries.setBackgroundResource(R.drawable.popup_window_settings_bg_state);
        } else {
            mSelectSeries.setBackgroundResource(R.drawable.popup_window_settings_bg_dn);
            mSelectFeatures.setBackgroundResource(R.drawable.popup_window_settings_bg_state);
        }
        setAdapter();
        // Loads into the adapter and list just created by setAdapter, passing the current type
        // flag.
        excuteBaseTask(mAdapter, mDataList, mLoadingView, true, mIsChooseFeachers);
    }
    
    private void saveChoose() {
        SettingsUtil.setOnDemandType(getActivity(), mIsChooseFeachers);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDataList != null && mDataList.size() > 0) {
            toDetailPage(mDataList.get(position));
        }
    }
    
    private void toDetailPage(OnDemandSupport doc) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // Stored under the same key that OnDemandDetailSeriesFragmentTablet.newInstance uses for
        // its argument.
        intent.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), doc);
        startActivity(intent);
    }
    
    @Override
    public void onRetry(View retryView) {
        // Retries into the current adapter and list rather than building new ones, unlike
        // refreshButton.
        excuteBaseTask(mAdapter, mDataList, mLoadingView, true, mIsChooseFeachers);
    }
    
}
