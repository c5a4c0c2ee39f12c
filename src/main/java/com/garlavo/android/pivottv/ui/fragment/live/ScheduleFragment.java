/*
 * Shows one day of program guide entries at a time in a list, with left and right buttons paging
 * between days. On view creation the EPG array from CustomData is split into per-day ConEpg groups
 * and the first day is loaded. Each page change copies that day's non-null entries into mEpgList,
 * which the inner adapter reads directly. setTitle runs before each selection step because it
 * decides whether the day is today, and only then does the list jump to the current or next
 * program. A registered broadcast receiver and item clicks that add notifications both redraw the
 * rows so reminder icons are re-queried.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.ConEpg;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs.EPG;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.ParserUtil;
import com.garlavo.android.pivottv.util.PivotDateUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ScheduleFragment extends ScheduleFragmentBase implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private ListView mListView;

    private View mToLeft;

    private View mToRight;

    /**
     * Entries of the day on screen, with nulls dropped; the adapter reads this list directly, so
     * every change must be followed by notifyDataSetChanged.
     */
    private List<EPG> mEpgList;

    /**
     * One group per run of adjacent entries that fall on the same day, in the order the entries
     * arrive.
     */
    private List<ConEpg> mConEpgList;

    private BaseAdapter mAdapter;

    private DateFormat mDateParser;

    /**
     * Index into mConEpgList of the day on screen; the button handlers only move it within 0 to
     * size minus one.
     */
    private int mCurrentPositon;

    private DateFormat mTimeFormat;

    private TextView mTitle;

    private DateFormat mTitleFormat;

    private LoadingView mLoadingView;

    private BroadcastReceiver mReceiver;

    /**
     * Set by setTitle, and true only when the shown day's first entry parses to today; it decides
     * whether the list scrolls to the current program or to the top.
     */
    private boolean mShouldSetCurrentTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Any broadcast with the remove-notification action just redraws the rows, so each row's
        // reminder icon is looked up again.
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                notifyRemoveNotification();
            }
        };
        // Registered on the activity on every view creation and unregistered in onDestroyView, so
        // each view lifetime registers exactly once.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Extras.key(K.BROADCAST.REMOVE_NOTIFICATION)));

        mListView = (ListView) view.findViewById(R.id.fragment_schedule_epg_listview);

        mLoadingView = (LoadingView) view.findViewById(R.id.fragment_schedule_loading);
        // Content is shown first; getCustomEpg switches to the error view if it builds no day
        // groups.
        mLoadingView.applyContentPanel(mListView);
        mLoadingView.showContent();

        mToLeft = view.findViewById(R.id.fragment_schedule_epg_btn_left);
        mToLeft.setOnClickListener(this);

        mToRight = view.findViewById(R.id.fragment_schedule_epg_btn_right);
        mToRight.setOnClickListener(this);

        mEpgList = new ArrayList<EPG>();
        mConEpgList = new ArrayList<ConEpg>();

        mAdapter = new EpgAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mTitle = (TextView) view.findViewById(R.id.fragment_schedule_title);
        // Start and end times are parsed with this format; row times use mTimeFormat, for example
        // 02:30 PM, and titles use the full weekday name, short month and two-digit day.
        mDateParser = PivotDateUtil.getDateFormatUTC();
        mTimeFormat = PivotDateUtil.getLocalDateFormat("hh:mm a");
        mTitleFormat = PivotDateUtil.getLocalDateFormat("EEEEEEEEEEEEEE, MMM dd");

        // Order matters: the groups must be built before onPostData reads the first one, and both
        // need the views, lists and adapter set up above.
        getCustomEpg();
        onPostData();
    }

    /**
     * Walks the EPG array once and starts a new ConEpg whenever an entry falls on a different day
     * than the one before it. For entries on Monday, Monday and Tuesday it builds two groups,
     * holding two entries and one. Only adjacent entries are compared, so two runs of the same day
     * separated by another day become two groups. An empty array leaves the list empty and shows
     * the retryable not-found error.
     */
    private void getCustomEpg()
    {
        EPG[] epgs = CustomData.getCurrentInstance().getEPGs();
        mConEpgList.clear();
        // The i == 0 branch creates the first group before any add, so conEpg is never null when
        // it is used.
        ConEpg conEpg = null;
        for (int i = 0; i < epgs.length; i++)
        {
            // separate for current day
            if (i == 0 || ParserUtil.isDifferentDay(epgs[i], epgs[i - 1]))
            {
                conEpg = new ConEpg();
                mConEpgList.add(conEpg);
                // set channel id for each day's epg
                conEpg.setChannelId(epgs[i].getChannelId());
            }
            // add current item to the day
            conEpg.add(epgs[i]);
        }

        if (mConEpgList.size() <= 0)
        {
            mLoadingView.setSupportRetryView(true);
            mLoadingView.showError(R.string.VIDEOS_NOT_FOUND);
        }
    }

    /**
     * Shows the first day: it copies that day's non-null entries into mEpgList, resets the page
     * index to 0 and disables the left button, since there is no earlier day.
     */
    private void onPostData()
    {
        // nothing to show; keep the error view
        if (mConEpgList.isEmpty()) return;
        if (mLoadingView != null) mLoadingView.showContent();
        ConEpg conEpg = mConEpgList.get(0);
        mEpgList.clear();
        if (conEpg != null && conEpg.getEpgList() != null)
        {
            for (int i = 0; i < conEpg.getEpgList().size(); i++)
            {
                if (conEpg.getEpgList().get(i) != null) mEpgList.add(conEpg.getEpgList().get(i));
            }
        }
        mCurrentPositon = 0;
        
        // reload the data;
        mAdapter.notifyDataSetChanged();
        mToLeft.setClickable(false);
        mToLeft.setBackgroundResource(R.drawable.fragment_schedule_epg_left_disable);

        // setTitle must run before the check below because it sets mShouldSetCurrentTime for this
        // day.
        setTitle(conEpg);
        if (mShouldSetCurrentTime)
        {
            setCurrentItemPositon();
        } else
        {
            mListView.setSelection(0);
        }
    }

    /**
     * Selects the first entry, in list order, that is either airing now (strictly after its start
     * and strictly before its end) or starts later than now. With the time at 14:30 and entries
     * 13:00–14:00 and 14:00–15:00, the first entry matches neither test, so index 1 is selected.
     * If every entry has ended, the selection is left unchanged. An entry whose times fail to
     * parse is logged and skipped.
     */
    private void setCurrentItemPositon()
    {
        if (mEpgList == null || mEpgList.size() <= 0) return;
        Date currentDate = new Date();

        for (int i = 0; i < mEpgList.size(); i++)
        {
            try
            {
                Date startDate = mDateParser.parse(mEpgList.get(i).getStartTime());
                Date endDate = mDateParser.parse(mEpgList.get(i).getEndTime());
                if (currentDate.after(startDate) && currentDate.before(endDate))
                {
                    mListView.setSelection(i);
                    break;
                }
                else if (startDate.after(currentDate))
                {
                    mListView.setSelection(i);
                    break;
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    protected void notifyRemoveNotification()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_schedule;
    }

    /**
     * Pages between days. Left moves back only when the index is above 0, and right moves forward
     * only when it is below the last index. Each move reloads mEpgList from the new day, sets the
     * title, reselects and enables the opposite button. Afterwards the edges are checked again:
     * with three days, pressing right at index 1 reaches 2, the last index, so right is disabled.
     * With no days, both buttons are disabled.
     */
    @Override
    public void onClick(View v)
    {
        if (mConEpgList != null && mConEpgList.size() > 0)
        {
            ConEpg conEpg = null;
            switch (v.getId())
            {
            case R.id.fragment_schedule_epg_btn_left:
                if (mCurrentPositon > 0 && mCurrentPositon <= mConEpgList.size() - 1)
                {
                    // The pre-decrement updates the index before the lookup, so the day fetched is
                    // the one now recorded as current.
                    conEpg = mConEpgList.get(--mCurrentPositon);
                    mEpgList.clear();
                    if (conEpg != null && conEpg.getEpgList() != null && conEpg.getEpgList().size() > 0)
                    {
                        Iterator<EPG> iterator = conEpg.getEpgList().iterator();
                        while (iterator.hasNext())
                        {
                            EPG next = iterator.next();
                            if (next != null)
                            {
                                mEpgList.add(next);
                            }
                        }
                    }
                    setTitle(conEpg);
                    mAdapter.notifyDataSetChanged();
                    if (mShouldSetCurrentTime)
                    {
                        setCurrentItemPositon();
                    } else
                    {
                        mListView.setSelection(0);
                    }
                    mToRight.setClickable(true);
                    mToRight.setBackgroundResource(R.drawable.fragment_schedule_epg_right_state);
                }
                break;
            case R.id.fragment_schedule_epg_btn_right:
                if (mCurrentPositon >= 0 && mCurrentPositon < mConEpgList.size() - 1)
                {
                    conEpg = mConEpgList.get(++mCurrentPositon);
                    mEpgList.clear();
                    if (conEpg != null && conEpg.getEpgList() != null && conEpg.getEpgList().size() > 0)
                    {
                        Iterator<EPG> iterator = conEpg.getEpgList().iterator();
                        while (iterator.hasNext())
                        {
                            EPG next = iterator.next();
                            if (next != null)
                            {
                                mEpgList.add(next);
                            }
                        }
                    }
                    setTitle(conEpg);
                    mAdapter.notifyDataSetChanged();
                    if (mShouldSetCurrentTime)
                    {
                        setCurrentItemPositon();
                    } else
                    {
                        mListView.setSelection(0);
                    }
                    mToLeft.setClickable(true);
                    mToLeft.setBackgroundResource(R.drawable.fragment_schedule_epg_left_state);
                }
                break;
            default:
                // Any other view id only runs the selection again on the current day.
                setCurrentItemPositon();
            }
            // A single-day list is at index 0 and at the last index at once, so both buttons end
            // up disabled.
            if (mCurrentPositon == 0)
            {
                mToLeft.setClickable(false);
                mToLeft.setBackgroundResource(R.drawable.fragment_schedule_epg_left_disable);
            }
            if (mCurrentPositon == mConEpgList.size() - 1)
            {
                mToRight.setClickable(false);
                mToRight.setBackgroundResource(R.drawable.fragment_schedule_epg_right_disable);
            }
        } else
        {
            mToLeft.setClickable(false);
            mToLeft.setBackgroundResource(R.drawable.fragment_schedule_epg_left_disable);
            mToRight.setClickable(false);
            mToRight.setBackgroundResource(R.drawable.fragment_schedule_epg_right_disable);
        }
    }

    /**
     * Titles the day from its first entry's start time, or with Today when that time falls today,
     * and records which case applied in mShouldSetCurrentTime. Any exception while parsing or
     * formatting is swallowed, which leaves the previous title and flag in place.
     */
    private void setTitle(ConEpg conEpg)
    {
        if (conEpg != null && conEpg.getEpgList().get(0) != null)
        {
            try
            {
                Date date = mDateParser.parse(conEpg.getEpgList().get(0).getStartTime());
                String title = mTitleFormat.format(date);
                if (ParserUtil.isToday(date))
                {
                    title = "Today";
                    mShouldSetCurrentTime = true;
                } else
                {
                    mShouldSetCurrentTime = false;
                }
                mTitle.setText(title);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Caches the row's three views so that recycled rows skip findViewById.
     */
    private class EpgHolder
    {
        private final TextView iDate;

        private final TextView iContent;

        private ImageView iTips;

        public EpgHolder(View view)
        {
            iDate = (TextView) view.findViewById(R.id.fragment_schedule_egp_item_time);
            iContent = (TextView) view.findViewById(R.id.fragment_schedule_egp_item_content);
            iTips = (ImageView) view.findViewById(R.id.fragment_schedule_epg_item_tips);
        }
    }

    /**
     * Backed directly by the fragment's mEpgList; each row's position also serves as its id.
     */
    private class EpgAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public EpgAdapter()
        {
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return mEpgList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mEpgList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            EpgHolder holder = null;

            // A new row is inflated with its holder stored in the tag, and recycled rows reuse
            // that holder.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_schedule_epg, parent, false);
                holder = new EpgHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (EpgHolder) convertView.getTag();
            }

            EPG item = mEpgList.get(position);
            try
            {
                final Date beginDate = mDateParser.parse(item.getStartTime());
                final String itemTiem = mTimeFormat.format(beginDate);
                holder.iDate.setText(itemTiem);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            // The program name comes from getName_EN_US regardless of locale.
            holder.iContent.setText(item.getName_EN_US());

            List<EPG> epgList = new ArrayList<EPG>();
            epgList = CustomData.getCurrentInstance().getNotificationList();
            // The tip icon shows only when the notification list is non-empty and
            // queryNotification reports this entry. Every other path hides it, which matters
            // because rows are recycled.
            if (epgList != null && epgList.size() > 0)
            {
                for (int i = 0; i < epgList.size(); i++)
                {
                    if (CustomData.getCurrentInstance().queryNotification(item))
                    {
                        holder.iTips.setVisibility(View.VISIBLE);
                        return convertView;

                    } else
                    {
                        holder.iTips.setVisibility(View.GONE);
                    }
                }

            } else
            {
                holder.iTips.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Ignores positions outside mEpgList.
        if (mEpgList == null || mEpgList.size() <= position)
        {
            return;
        }

        // The Runnable redraws the rows so that the tip icon is looked up again when it is
        // invoked.
        AssistUtil.addNotification(getActivity(), mEpgList.get(position), new Runnable()
        {
            @Override
            public void run()
            {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
