/*
 * Concrete on-demand adapter that picks a search or plain layout, in a phone or tablet form, and
 * fills each row with a poster and, in search mode only, a title. Holders are always reused
 * through the base class's tag mechanism. On each bind the poster first shows a default drawable.
 * An ImageTask is then queued on the themed ImageFetcher, with a URL built from the item's
 * sequence in features style or list style depending on a constructor flag.
 */
package com.garlavo.android.pivottv.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.component.OnDemandItemHolder;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.ImageUtil;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.util.List;

public class OnDemandAdapterImp extends OnDemandAdapter {

    /**
     * Passed into every ImageTask this adapter creates.
     */
    private ImageTaskContext mImageTaskContext;

    /**
     * mIsFromSearch selects both the layout family and whether the title is shown, while
     * mIsFromFeatures selects only the poster URL style. Both are fixed for the adapter's
     * lifetime.
     */
    private boolean mIsFromSearch;
    private boolean mIsFromFeatures;

    public OnDemandAdapterImp(BasePivotActivity activty, List<OnDemandSupport> dataList, ImageTaskContext imageTaskContext, boolean isFromSearch, boolean isFromFeatures) {
        super(activty, dataList);
        this.mImageTaskContext = imageTaskContext;
        this.mIsFromSearch = isFromSearch;
        this.mIsFromFeatures = isFromFeatures;
    }

    @Override
    protected OnDemandItemHolder createHolder(View convertView) {
        return new OnDemandHolder(convertView);
    }

    @Override
    protected View getConvertView(LayoutInflater infalter, ViewGroup parent, int position) {
        return infalter.inflate(getItemLayout(), parent, false);
    }

    @Override
    protected boolean isNeedReusingHolder() {
        return true;
    }

    /**
     * There are four outcomes: search on a phone gives item_search and search on a tablet
     * item_search_tablet; otherwise the result is item_on_demand or item_on_demand_tablet.
     */
    protected int getItemLayout() {
        return mIsFromSearch ? DeviceUtil.isPhone(mBasePivotActivity.getResources()) ? R.layout.item_search
                : R.layout.item_search_tablet
                : DeviceUtil.isPhone(mBasePivotActivity.getResources()) ? R.layout.item_on_demand
                : R.layout.item_on_demand_tablet;
    }

    /**
     * 子类可以重写该方法
     **/
    public String getRealImgUrl(OnDemandSupport data) {
        boolean isPhone = DeviceUtil.isPhone(mBasePivotActivity.getResources());
        return mIsFromFeatures ? ImageUtil.getCommonPosterFeedUrl(data.getSequence(), isPhone)
                : ImageUtil.getListPosterFeedUrl(data.getSequence(), isPhone);
    }

    /**
     * Holder这样写要求各布局有相同的控件id
     */
    public class OnDemandHolder extends OnDemandItemHolder {
        protected final ImageView mPoster;
        protected final TextView mName;

        /**
         * Every layout that getItemLayout can return must contain both ids, because
         * setContentDataToItem uses these fields without null checks.
         */
        public OnDemandHolder(View convertView) {
            mPoster = (ImageView) convertView.findViewById(R.id.item_common_poster);
            mName = (TextView) convertView.findViewById(R.id.item_common_name);
        }

        @Override
        public void setContentDataToItem(OnDemandSupport data) {
            if (data != null) {
                // Resetting to the placeholder first stops a recycled view from showing the
                // previous row's poster while the new image loads.
                mPoster.setImageResource(R.drawable.fragment_on_demand_defult1);
                fetchThemedImage(ImageTask.obtain(mImageTaskContext, getRealImgUrl(data), mPoster, null, R.drawable.fragment_on_demand_defult1));
                // Because search mode is fixed per adapter, a hidden name view never needs to be
                // made visible again after reuse.
                if (mIsFromSearch) {
                    mName.setText(data.getTitle());
                } else
                    mName.setVisibility(View.GONE);
            }
        }

        /**
         * Every poster load goes through the shared themed fetcher instead of the activity.
         */
        public void fetchThemedImage(ImageTask task) {
            ImageFetcher.getThemedFetcher().execute(task);
        }
    }
}
