/*
 * Adapter that lists twitter4j Status objects in a single share layout. Each inflated view gets
 * one ItemHolder, kept in its tag. setData fills the avatar, tweet text, relative time, display
 * name and @handle, and skips any of those views the layout lacks. The avatar load is handed to
 * the supplied activity, and relative time comes from the gap between now and the tweet's creation
 * time. Once a day has passed, it falls back to a formatted date.
 */
package com.garlavo.android.pivottv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.util.PivotDateUtil;

import java.util.Date;
import java.util.List;

import twitter4j.Status;

public class ShareAdapter extends BaseAdapter {
    protected BasePivotActivity mBasePivotActivity;
    private List<Status> mTweetList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * tweetList is used directly and must not be null, because getCount and getItem call it
     * without a check.
     */
    public ShareAdapter(Context context, List<Status> tweetList, BasePivotActivity basePivotActivity) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTweetList = tweetList;
        mBasePivotActivity = basePivotActivity;
    }

    @Override
    public int getCount() {
        return mTweetList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTweetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the Status object's own hashCode rather than the row position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_share_twitter, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.setData(mTweetList.get(position));
        return convertView;
    }

    private class ItemHolder {
        final ImageView userLogo;
        final TextView cotnent;
        final TextView date;
        final TextView nillName;
        final TextView aiteName;

        public ItemHolder(View root) {
            userLogo = (ImageView) root.findViewById(R.id.item_share_twitter_poster);
            cotnent = (TextView) root.findViewById(R.id.item_share_twitter_discripiton);
            date = (TextView) root.findViewById(R.id.item_share_twitter_time);
            nillName = (TextView) root.findViewById(R.id.item_share_twitter_nill_name);
            aiteName = (TextView) root.findViewById(R.id.item_share_twitter_aite);
        }

        public void setData(Status status) {
            if (status != null) {
                // Each view is null-checked so that a layout missing one field still binds the
                // others. getUser(), however, is used unchecked.
                if (userLogo != null)
                    mBasePivotActivity.fetchPersistentImage(status.getUser().getProfileImageURL(), userLogo, null, R.drawable.ad_defult);
                if (cotnent != null)
                    cotnent.setText(status.getText());
                if (date != null)
                    date.setText(getDateText(status.getCreatedAt()));
                if (nillName != null)
                    nillName.setText(status.getUser().getName());
                if (aiteName != null)
                    aiteName.setText("@" + status.getUser().getScreenName());
            }
        }

        /**
         * Buckets the age in seconds. Under 15 gives Just now, including negative ages from future
         * timestamps. Under 60 gives a seconds count, e.g. 42 seconds ago. Under 3600 gives whole
         * minutes, e.g. 125 s becomes 2 minutes ago and 60 s becomes 1 minute ago. Under 86400
         * gives whole hours, e.g. 7200 s becomes 2 hours ago. Anything older goes through the
         * time-zone formatting helpers.
         */
        private String getDateText(Date date) {
            String result = "";
            int s = getPubTimeOffset(date);
            if (s < 15) {
                result = "Just now";
            } else if (s < 60) {
                result += (s + " seconds ago");
            } else if (s < 60 * 60) {
                s = s / 60;
                result = (s == 1) ? s + " minute ago" : s + " minutes ago";
            } else if (s < 60 * 60 * 24) {
                s = s / (60 * 60);
                result = (s == 1) ? s + " hour ago" : s + " hours ago";
            } else {
                String dateString = PivotDateUtil.parseToTimeZone(date);
                dateString = PivotDateUtil.getEstTimeForShare(dateString);
                result = dateString;
            }
            return result;
        }

        /**
         * Returns whole elapsed seconds, truncated toward zero. A null date yields
         * Integer.MAX_VALUE, which lands in getDateText's oldest bucket.
         */
        public int getPubTimeOffset(Date pubDate) {
            long now = System.currentTimeMillis();
            int t = Integer.MAX_VALUE;
            if (pubDate != null) {
                long pubTime = pubDate.getTime();
                long spread = now - pubTime;
                t = Long.valueOf(spread / 1000l).intValue();
            }
            return t;
        }

    }

}
