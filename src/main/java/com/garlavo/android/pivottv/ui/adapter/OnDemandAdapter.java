/*
 * Base list adapter that binds a list of OnDemandSupport items to rows and leaves inflation and
 * holder creation to subclasses. getView first asks isNeedReusingHolder. When it is true, a view
 * is inflated only if the list supplies no recycled one, and its holder is stored in the view's
 * tag so later calls read it back. When it is false, every call inflates a fresh view and holder.
 * In both cases the holder is then given the item at that position.
 */
package com.garlavo.android.pivottv.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlavo.android.pivottv.component.OnDemandItemHolder;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;

import java.util.List;

/**
 * 描述：adapter基类。复用时通过convertView的tag取回Holder。
 */
public abstract class OnDemandAdapter extends BaseAdapter {
    private LayoutInflater mInfalter;
    private List<OnDemandSupport> mDataList;
    protected BasePivotActivity mBasePivotActivity;

    /**
     * The list is stored by reference, so later edits to it appear after notifyDataSetChanged. It
     * must not be null, since getCount and getView call it directly.
     */
    public OnDemandAdapter(BasePivotActivity activty, List<OnDemandSupport> dataList) {
        this.mBasePivotActivity = activty;
        this.mDataList = dataList;
        this.mInfalter = LayoutInflater.from(activty);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnDemandItemHolder holder = null;
        if (isNeedReusingHolder()) {
            if (convertView == null) {
                convertView = getConvertView(mInfalter, parent, position);
                holder = createHolder(convertView);
                convertView.setTag(holder);
            } else {
                // The cast relies on createHolder having stored this same holder type as the tag
                // when the view was first built.
                holder = (OnDemandItemHolder) convertView.getTag();
            }
        } else {
            convertView = getConvertView(mInfalter, parent, position);
            holder = createHolder(convertView);
        }
        // This runs on both fresh and recycled views, so the holder must overwrite everything a
        // previous row may have set.
        holder.setContentDataToItem(mDataList.get(position));
        return convertView;
    }

    /**
     * 描述 子类必须采用对应的ConvertView和Holder
     */
    protected abstract View getConvertView(LayoutInflater infalter, ViewGroup parent, int position);

    protected abstract OnDemandItemHolder createHolder(View convertView);

    /**
     * 描述 当convertView复用时,Holder也需要复用
     **/
    protected abstract boolean isNeedReusingHolder();
}
