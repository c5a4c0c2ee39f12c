/*
 * Adapter that shows only the title of each OnDemandSupport item in a detail-row layout, in a
 * phone or tablet form. A null list is treated as empty by getCount and getItem. Views are
 * recycled with a SeasonHolder kept in each view's tag. The title is set only when the list is
 * non-empty and the item is non-null.
 */
package com.garlavo.android.pivottv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.util.DeviceUtil;

import java.util.List;

public class SeasonTitleAdapter extends BaseAdapter {
    private Context mContext;
    private List<OnDemandSupport> mSelectList;
    private LayoutInflater mLayoutInflater;

    public SeasonTitleAdapter(Context context, List<OnDemandSupport> selectList) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mSelectList = selectList;
    }
    @Override
    public int getCount() {
        // Returning 0 for a null list means the list view never asks getView for a row in that
        // case.
        return mSelectList != null ? mSelectList.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return mSelectList != null ? mSelectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeasonHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    DeviceUtil.isPhone(mContext.getResources()) ? R.layout.item_on_demand_detail : R.layout.item_on_demand_detail_tablet, parent, false);
            holder = new SeasonHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (SeasonHolder) convertView.getTag();
        }
        // The null and size guard repeats getCount's, so getView tolerates a list that was null or
        // emptied before the view refreshed.
        if (mSelectList != null && mSelectList.size() > 0) {
            OnDemandSupport data = mSelectList.get(position);
            // A null item leaves whatever text this recycled view last showed.
            if (data != null) {
                String itemName = data.getTitle();
                holder.mName.setText(itemName);
            }
        }
        return convertView;

    }
    /**
     * Static, so it holds no reference to the adapter; it keeps the single TextView lookup that is
     * done once per inflated view.
     */
    public static class SeasonHolder{
        private final TextView mName;
        public SeasonHolder(View convertView) {
            mName = (TextView) convertView.findViewById(R.id.item_on_demand_detail_name);
        }
    }

}
