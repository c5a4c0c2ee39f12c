/*
 * Tablet panel that shows one on-demand item's poster, title and description, where both the
 * poster and the watch button start playback. newInstance stores the item in the arguments, and
 * onCreate reads it back into mData before onViewCreated binds and fills the views. When mData is
 * null, the views stay unfilled and clicks do nothing.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.android.pivottv.util.ImageUtil;
import com.garlavo.common.application.extra.Extras;

public class OnDemandDetailFeaturesFragmentTablet extends BasePivotFragment implements View.OnClickListener {

    private ImageView mFeaturesPoster;
    private TextView mFeaturesTitle;
    private TextView mFeaturesDetail;
    private ImageView mWatchBtn;

    private OnDemandSupport mData;

    /**
     * mData is kept in the arguments, so a fragment the system recreates gets it back in onCreate.
     */
    public static OnDemandDetailFeaturesFragmentTablet newInstance(OnDemandSupport program) {

        OnDemandDetailFeaturesFragmentTablet feature = new OnDemandDetailFeaturesFragmentTablet();
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        feature.setArguments(arguments);
        return feature;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so mData is set before onViewCreated calls setDataToUI.
        mData = (OnDemandSupport) getArguments().getSerializable(Extras.key(K.DETAIL.ONDEMANDITEM));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_on_demand_detail_features_tablet;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        setDataToUI();
    }

    private void initView(View root) {
        mFeaturesPoster = (ImageView) root.findViewById(R.id.fragment_on_demand_features_poster);
        // The poster and the watch button get null checks, so a layout may leave them out; the
        // title and detail views are used without checks.
        if (mFeaturesPoster != null)
            mFeaturesPoster.setOnClickListener(this);

        mFeaturesTitle = (TextView) root.findViewById(R.id.fragment_on_demand_features_title);

        mFeaturesDetail = (TextView) root.findViewById(R.id.fragment_on_demand_features_detail);

        mWatchBtn = (ImageView) root.findViewById(R.id.fargment_on_demand_detail_features_watch_btn);
        if(mWatchBtn != null) {
            mWatchBtn.setOnClickListener(this);
        }
    }

    private void setDataToUI() {
        if(mData != null) {

            mFeaturesTitle.setText(mData.getTitle());
            // Carriage returns are stripped, so CRLF line breaks in the description become plain
            // newlines.
            if (mData.getDesc() != null)
                mFeaturesDetail.setText(mData.getDesc().replace("\r", ""));
            ((BasePivotActivity)getActivity()).
                    fetchThemedImage(ImageUtil.getDocBigPoster(mData.getSequence()),
                            mFeaturesPoster, null, R.drawable.fragment_home_dl_bg_default);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same playback call, so tapping the poster works like
            // the watch button.
            case R.id.fragment_on_demand_features_poster:
            case R.id.fargment_on_demand_detail_features_watch_btn:
                if(mData != null) {
                    // The sequence, the auth flag and a request built from the item are all taken
                    // from mData at click time.
                    VideoUtil.playVideo(getActivity(), getTaskContext(), mData.getSequence(),
                            mData.isUserAuth(), null, VideoUtil.buildVideoRequest(mData));
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        // For an item titled "News" this gives "Videos/News"; it gives null when no item is
        // present.
        return mData == null ? null : "Videos/" + mData.getTitle();
    }
}
