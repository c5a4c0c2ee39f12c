/*
 * Lists the pending notifications from CustomData and lets the user remove them one at a time by
 * tapping. A tap deletes the alert through AlertProvider by program id, refreshes the list, shows
 * a toast, and closes the activity if the list is now empty. The adapter is given the same list
 * object as mDataList, so both read the same contents. A close button also finishes the hosting
 * activity.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.common.widget.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class RemoveNotification extends BaseContentFragment implements AdapterView.OnItemClickListener {

    private List<EPGs.EPG> mDataList;
    private ListView mListView;
    private ImageView mCloseImageView;
    private NotificationAdapter mNotificationAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_remove_notification;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This reference is shared with the adapter below, so its current contents are what the
        // list shows.
        mDataList = CustomData.getCurrentInstance().getNotificationList();
        mListView = (ListView) view.findViewById(R.id.fragment_remove_notification_list);
        // The close button finishes the hosting activity rather than only removing this fragment.
        mCloseImageView = (ImageView) view.findViewById(R.id.fragment_adobe_pass_close_btn);
        mNotificationAdapter = new NotificationAdapter(mDataList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mNotificationAdapter);
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds and null checks skip taps on positions the list no longer holds or whose
        // entry is null.
        if (mDataList != null && mDataList.size() > position && mDataList.get(position) != null) {
            // The delete goes by program id, so every alert that shares that program id is
            // affected by this one tap.
            AlertProvider.delete(getActivity(), mDataList.get(position).getProgramId());
            if (mNotificationAdapter != null) {
                mNotificationAdapter.notifyDataSetChanged();
            }
            ToastManager.show(getText(R.string.NOTIFICATION_REGISTER_ALERT_ONE_REMOVED), Toast.LENGTH_SHORT);
            // This reads the shared list after the delete and refresh, so the activity closes only
            // if that list is empty by then.
            if (mDataList == null || mDataList.size() <= 0) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    public class NotificationAdapter extends BaseAdapter {

        /**
         * The empty list is replaced by the constructor argument, which may be null. getCount then
         * returns 0.
         */
        private List<EPGs.EPG> iNotificationList = new ArrayList<>();

        public NotificationAdapter(List<EPGs.EPG> notificationList) {
            iNotificationList = notificationList;
        }

        @Override
        public int getCount() {
            return iNotificationList != null ? iNotificationList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return iNotificationList != null ? iNotificationList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the name view is looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_on_demand_detail, parent, false);
                holder = new NotificationHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NotificationHolder) convertView.getTag();
            }
            // With an empty list nothing is written, and a recycled row keeps whatever text it
            // had.
            if (iNotificationList != null && iNotificationList.size() > 0) {
                EPGs.EPG data = iNotificationList.get(position);
                // Only the English name of each entry is shown.
                String itemName = data.getName_EN_US();
                holder.mName.setText(itemName);
            }
            return convertView;
        }

        public class NotificationHolder {

            private final TextView mName;

            public NotificationHolder(View convertView) {
                mName = (TextView) convertView.findViewById(R.id.item_on_demand_detail_name);
            }
        }
    }
}
