/*
 * A tablet dialog lists the programs in the shared notification list that CustomData holds.
 * Tapping a row deletes that program's alert through AlertProvider, refreshes the list and shows a
 * toast. The dialog closes once the list is empty or null. The fragment and its
 * NotificationAdapter hold the same list reference, so both read whatever the list holds after
 * notifyDataSetChanged. The window has a fixed size from dimension resources and is pushed below
 * the header.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class RemoveNotificationTablet extends BasePivotDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * The same list object is handed to the adapter and is not copied, so the emptiness check in
     * onItemClick sees exactly what the adapter displays.
     */
    private List<EPGs.EPG> mDataList;
    private ListView mListView;
    private ImageView mCloseImageView;

    private NotificationAdapter mNotificationAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_remove_notification_tablet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null list is tolerated here: the adapter then reports zero rows and onItemClick
        // ignores taps.
        mDataList = CustomData.getCurrentInstance().getNotificationList();

        this.mListView = (ListView) view.findViewById(R.id.fragment_remove_notification_list);
        this.mCloseImageView = (ImageView) view.findViewById(R.id.fragment_adobe_pass_close_btn);

        this.mNotificationAdapter = new NotificationAdapter(this.mDataList);
        this.mListView.setAdapter(this.mNotificationAdapter);
        this.mListView.setOnItemClickListener(this);
        // The close button only dismisses the dialog; no alerts are touched.
        this.mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void setWidthHeight(Window window) {
        // The size is fixed by resources and does not grow or shrink with the number of
        // notifications.
        int width = this.getResources().getDimensionPixelSize(R.dimen.fragment_settings_remove_notification_width);
        int height = this.getResources().getDimensionPixelSize(R.dimen.fragment_settings_remove_notification_height);

        window.setLayout(width, height);
    }

    @Override
    protected void setAttributes(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;

        // The y offset equals the header view height, so the window's top starts below the header
        // instead of covering it.
        lp.y = getHeaderViewHeight();
        window.setAttributes(lp);
    }

    public class NotificationAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list with its argument, so a null argument leaves
         * the field null; getCount and getItem guard for that.
         */
        private List<EPGs.EPG> iNotificationList = new ArrayList<EPGs.EPG>();

        public NotificationAdapter(List<EPGs.EPG> notificationList) {
            iNotificationList = notificationList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView shows nothing rather than failing.
            if (iNotificationList != null) {
                return iNotificationList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (this.iNotificationList != null) {
                return iNotificationList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This uses the view-holder pattern: a new row is inflated and its holder stored as
            // the tag, and a recycled row reuses its tag, so findViewById runs once per row view.
            NotificationHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_remove_notification, parent, false);
                holder = new NotificationHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NotificationHolder) convertView.getTag();
            }

            if (this.iNotificationList != null && this.iNotificationList.size() > 0) {
                EPGs.EPG data = iNotificationList.get(position);
                // Only the English name of the program is shown in the row.
                String itemName = data.getName_EN_US();
                holder.mName.setText(itemName);
            }

            return convertView;
        }

        public class NotificationHolder {
            private final TextView mName;

            public NotificationHolder(View convertView) {
                this.mName = (TextView) convertView.findViewById(R.id.item_remove_notification_name);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check drops taps whose position is no longer in the list. For example,
        // position 3 with a list of size 3 fails 3 > 3 and does nothing.
        if (mDataList != null && mDataList.size() > position && mDataList.get(position) != null) {
            AlertProvider.delete(getActivity(), mDataList.get(position).getProgramId());
            if (mNotificationAdapter != null) {
                // This re-reads the row count and redraws, so the removed program disappears from
                // the list if the delete shrank the shared list.
                mNotificationAdapter.notifyDataSetChanged();
            }
            ToastManager.show(getText(R.string.NOTIFICATION_REGISTER_ALERT_ONE_REMOVED),
                    Toast.LENGTH_SHORT);
            // The emptiness check runs after the delete, so removing the last remaining
            // notification closes the dialog.
            if (mDataList == null || mDataList.size() <= 0) {
                dismiss();
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
