/*
 * Turns EPGView layout and scroll events into batches of loading tasks for rectangular blocks of
 * the programme grid. The first layout with a positive content size initializes it once. That step
 * splits the 48 half-hour columns of a day and the channel list into blocks, builds one channel-id
 * string per channel block and one date string per day, and starts worker threads that share
 * mQueue and mManager. After that, each scroll maps the top-left offset to a block; when the block
 * changes, the queue is refilled with tasks for that block and its neighbours. Callback passes a
 * data change on only when its bounds meet the visible area kept in SharedValues.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.FloatMath;

import com.garlavo.android.pivottv.ui.epg.widget.EPGView;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EPGDataService implements EPGView.OnLayoutChangedListener, EPGView.OnScrollChangedListener {

    /**
     * Number of pool threads, and also the number of EPGTaskProcessor workers submitted to the
     * pool, one per thread.
     */
    private static final int THREAD_POOL_SIZE = 4;

    private final EPGDataManager mManager;

    private final EPGTaskQueue mQueue;

    private final EPGTaskHandler mHandler;

    private final EPGConfiguration mConfiguration;

    /**
     * Shared with mCallback; holds the last scroll offset, the content size and the destroyed flag
     * that both sides check.
     */
    private final SharedValues mSharedValues;

    private final Callback mCallback;

    /**
     * Blocking of the channel rows; built once in initialize and used by every later index
     * calculation.
     */
    private Group mChannelsGroup;

    /**
     * Blocking of the 48 half-hour columns of one day.
     */
    private Group mTimesGroup;

    /**
     * One comma-joined id list per channel block, indexed by channel block.
     */
    private String[] mChannelIds;

    /**
     * One yyyyMMdd string per day, starting at the manager's start date and indexed by day.
     */
    private String[] mDayStrings;

    private ExecutorService mExecutorService;

    /**
     * Block last scheduled; setting all three to -1 forces the next scroll to schedule again.
     */
    private int mCurrentDayIndex;

    private int mCurrentTimeIndex;

    private int mCurrentChannelIndex;

    private boolean mInitialized;

    /**
     * Reused scratch objects: getCalendar and getStringBuilder reset them on each call, so a
     * result must be read before the next call.
     */
    private Calendar mCalendar;

    private StringBuilder mStringBuilder;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private ViewCreatedListener mViewCreatedListener;

    public EPGDataService(EPGDataManager manager) {
        SharedValues sharedValues = new SharedValues();
        mCallback = new Callback(sharedValues);
        mQueue = new EPGTaskQueue();
        mSharedValues = sharedValues;
        mHandler = new EPGTaskHandler();

        mManager = manager;
        mConfiguration = EPGConfiguration.getInstance();
    }

    public void setViewCreatedListener(ViewCreatedListener mViewCreatedListener) {
        this.mViewCreatedListener = mViewCreatedListener;
    }

    @Override
    public void onScrollChanged(EPGView view, int l, int t, int oldl, int oldt) {
        onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onLayoutChanged(EPGView view, int l, int t, int r, int b) {
        // A destroyed service ignores layouts and never reinitializes, so a new service has to be
        // bound instead.
        if (!mSharedValues.destroyed) {
            int dividerHeight = mConfiguration.dividerHeight;
            // The content area leaves out the channel indicator column on the left and the time
            // bar plus divider at the top.
            int width = (r - l) - mConfiguration.indicatorWidth;
            int height = (b - t) - mConfiguration.barHeight - dividerHeight;
            mSharedValues.width = width;
            mSharedValues.height = height;
            // Initialization runs only once, so later size changes only update the visible size
            // used by Callback.
            if (width > 0 && height > 0) {
                initialize(width, height, view.getScrollX(), view.getScrollY());
            }
            // Receives the full view size on every layout until the listener removes itself.
            if (mViewCreatedListener != null) {
                mViewCreatedListener.onLayoutCreate(r - l, b - t);
            }
        }
    }

    public static void bindService(EPGView view, EPGDataService service) {
        if (view != null) {
            view.setOnLayoutChangedListener(service);
            view.setOnScrollChangedListener(service);
            view.requestLayout();
        }
    }

    public static void unbindService(EPGView view) {
        if (view != null) {
            view.setOnLayoutChangedListener(null);
            view.setOnScrollChangedListener(null);
        }

    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mCallback.onDataChangedListener = listener;
    }

    public boolean setTime(long time) {
        boolean result = false;
        if (!mSharedValues.destroyed) {
            // Truncates the time to midnight of its day in the default time zone: clear() drops
            // the time-of-day fields before the date is set back.
            Calendar calendar = getCalendar(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long mills = calendar.getTimeInMillis();
            // Returns false when the day is unchanged, so callers can skip scrolling.
            if (mills != mManager.getStartTime()) {
                boolean initialized = mInitialized;
                mManager.setTime(mills);
                // Before initialization only the manager is updated, and initialize later reads
                // the new start time when it builds the day strings.
                if (initialized) {
                    mDayStrings = generateDayStrings(mills);
                    mManager.reset();
                    // Rebuilds the day strings, clears loaded data and reschedules the blocks at
                    // the current scroll position.
                    refresh(mSharedValues.left, mSharedValues.top);
                }
                result = true;
            }
        }
        return result;
    }

    public void refresh(int l, int t) {
        // Resetting the indexes makes onScrollChanged treat the unchanged position as a new block
        // and enqueue its tasks again.
        mCurrentChannelIndex = mCurrentTimeIndex = mCurrentDayIndex = -1;
        onScrollChanged(null, l, t, l, t);
    }

    public void destroy() {
        // Callback checks this flag, so data reported after destroy is dropped; shutdownNow
        // interrupts the worker threads.
        mSharedValues.destroyed = true;
        mCallback.onDataChangedListener = null;
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    private void initialize(int width, int height, int x, int y) {
        if (!mInitialized) {
            mInitialized = true;
            // Time blocks are measured in half-hour columns across the content width, and channel
            // blocks in full row heights across the content height.
            int cw = mConfiguration.barWidth_HalfHour;
            int ch = mConfiguration.indicatorFullHeight;
            int cl = mManager.channels.length;
            mTimesGroup = new Group(cw, width, 48);
            mChannelsGroup = new Group(ch, height, cl);
            mChannelIds = generateChannelIds();
            mDayStrings = generateDayStrings(mManager.getStartTime());
            // Workers are started before refresh enqueues the first batch.
            prepareExecutors();
            refresh(x, y);
        }
    }

    private void prepareExecutors() {
        // Does nothing while a pool is running; a pool that has been shut down is replaced.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            EPGThreadFactory f = EPGThreadFactory.getInstance();
            mExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE, f);
            for (int i = 0; i < THREAD_POOL_SIZE; i++) {
                // Gives each pool thread one processor reading the shared queue.
                mExecutorService.execute(new EPGTaskProcessor(mQueue, mManager));
            }
        }
    }

    private void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!mSharedValues.destroyed && mInitialized) {
            mSharedValues.left = l;
            mSharedValues.top = t;
            int dayWidth = mConfiguration.barWidth_Day;
            int halfHourWidth = mConfiguration.barWidth_HalfHour;
            int dividerHeight = mConfiguration.dividerHeight;
            int rowHeight = mConfiguration.indicatorFullHeight;
            int timesSize = mTimesGroup.size;
            int channelsSize = mChannelsGroup.size;
            // Example with dayWidth 4800, halfHourWidth 100 and a times block of 6: l = 5500 gives
            // dayIndex 1 and timeIndex 700 / 600 = 1. The day index is capped at the last day.
            int dayIndex = Math.min(l / dayWidth, mManager.days - 1);
            int timeIndex = ((l % dayWidth) / (halfHourWidth * timesSize));
            // Division truncates toward zero, so a top offset inside the divider still lands in
            // channel block 0 when the divider is shorter than one block.
            int channelIndex = ((t - dividerHeight) / (rowHeight * channelsSize));
            int currentDayIndex = mCurrentDayIndex;
            int currentTimeIndex = mCurrentTimeIndex;
            int currentChannelIndex = mCurrentChannelIndex;
            // Only a change of block schedules work; scrolling inside one block enqueues nothing.
            if (dayIndex != currentDayIndex || timeIndex != currentTimeIndex
                    || channelIndex != currentChannelIndex) {
                onIndexesChanged(dayIndex, timeIndex, channelIndex);
            }
        }
    }

    private void onIndexesChanged(int dayIndex, int timeIndex, int channelIndex) {
        mCurrentDayIndex = dayIndex;
        mCurrentTimeIndex = timeIndex;
        mCurrentChannelIndex = channelIndex;
        // Blocks are at least as large as the visible area, so the view can overlap at most the
        // corner block and the blocks to its right, below and diagonally, requested in that order.
        EPGTask root = null;
        root = obtainTask(root, dayIndex, timeIndex, channelIndex);
        root = obtainTask(root, dayIndex, timeIndex + 1, channelIndex);
        root = obtainTask(root, dayIndex, timeIndex, channelIndex + 1);
        root = obtainTask(root, dayIndex, timeIndex + 1, channelIndex + 1);
        // Nothing is enqueued when every requested block is out of range.
        if (root != null) {
            mQueue.enqueue(root);
        }
    }

    private EPGTask obtainTask(EPGTask root, int dayIndex, int timeIndex, int channelIndex) {
        // Channel blocks past the last one are skipped and the chain is returned unchanged.
        if (channelIndex < mChannelsGroup.count) {
            // A time block past the end of the day wraps to block 0 of the next day. For example,
            // with 8 time blocks, timeIndex 8 on day 0 becomes day 1 block 0; on the last day it
            // is dropped.
            if (timeIndex >= mTimesGroup.count) {
                if (++dayIndex >= mManager.days) {
                    return root;
                }
                timeIndex = 0;
            }
            // The queue is cleared only when the first task of a batch is created, so pending
            // tasks for the previous block are discarded only when there is something new to run.
            if (root == null) {
                mQueue.clear();
            }
            EPGTask task = EPGTask.obtain();
            task.dayIndex = dayIndex;
            task.timeIndex = timeIndex;
            task.channelIndex = channelIndex;
            // Number of half-hour columns the task covers.
            task.maxTimeCount = mTimesGroup.size;
            task.dayString = mDayStrings[dayIndex];
            task.channelIds = mChannelIds[channelIndex];
            task.handler = mHandler;
            task.callback = mCallback;
            // Appends at the end of the chain so tasks keep the order they were requested in.
            if (root != null) {
                EPGTask last = root;
                while (last.next != null) {
                    last = last.next;
                }
                last.next = task;
                return root;
            } else {
                return task;
            }
        } else {
            return root;
        }
    }

    private String[] generateChannelIds() {
        // Splits the channels into consecutive blocks of size channels, with j carrying across
        // blocks. The last block may be shorter: 10 channels in blocks of 4 give 3 strings holding
        // 4, 4 and 2 ids.
        int length = mChannelsGroup.count;
        int size = mChannelsGroup.size;
        int count = mManager.channels.length;
        String[] array = new String[length];
        StringBuilder sb = getStringBuilder();
        for (int i = 0, j = 0; i < length; i++) {
            boolean first = true;
            for (int k = 0; k < size && j < count; k++, j++) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(mManager.channels[j].getId());
            }
            array[i] = sb.toString();
            sb.setLength(0);
        }
        return array;
    }

    private String[] generateDayStrings(long mills) {
        // Uses the shared calendar, which overwrites whatever an earlier getCalendar call left in
        // it.
        Calendar calendar = getCalendar(mills);
        StringBuilder sb = getStringBuilder();
        int length = mManager.days;
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            appendInteger(sb, calendar.get(Calendar.YEAR), 4);
            // Calendar months start at 0, hence the +1.
            appendInteger(sb, calendar.get(Calendar.MONTH) + 1, 2);
            appendInteger(sb, calendar.get(Calendar.DAY_OF_MONTH), 2);
            array[i] = sb.toString();
            sb.setLength(0);
            // Adding a day rolls the month and year over as needed.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return array;
    }

    private Calendar getCalendar(long mills) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mCalendar.setTimeInMillis(mills);
        return mCalendar;
    }

    private StringBuilder getStringBuilder() {
        if (mStringBuilder == null) {
            mStringBuilder = new StringBuilder(32);
        } else {
            mStringBuilder.setLength(0);
        }
        return mStringBuilder;
    }

    private static void appendInteger(StringBuilder sb, int value, int count) {
        if (value >= 0) {
            // count includes the digits of the value; pad the rest with zeros
            int base = 10;
            // Trace for value 5, count 4: base 10 already exceeds 5, so count stays 4 and three
            // zeros are added, giving 0005. For 12 with count 2, base grows to 100 and count drops
            // to 1, so no zero is added. Negative values are appended unpadded.
            while (base <= value && count > 0) {
                base *= 10;
                count--;
            }
            for (int i = 1; i < count; i++) {
                sb.append('0');
            }
        }
        sb.append(value);
    }

    /**
     * Receives data-change reports from the task processors and filters them to the visible area.
     */
    private static final class Callback implements EPGTaskProcessor.Callback {

        private final SharedValues mSharedValues;

        OnDataChangedListener onDataChangedListener;

        Callback(SharedValues sharedValues) {
            mSharedValues = sharedValues;
        }

        @Override
        public void onDataChanged(Rect bounds) {
            if (!mSharedValues.destroyed) {
                // Read into a local so the null check and the call use the same reference.
                OnDataChangedListener l = onDataChangedListener;
                if (l != null) {
                    int left = mSharedValues.left;
                    int top = mSharedValues.top;
                    // Visible rectangle in content coordinates, built from the last scroll offset
                    // and the content size set in onLayoutChanged.
                    int right = left + mSharedValues.width;
                    int bottom = top + mSharedValues.height;
                    if (bounds.intersects(left, top, right, bottom)) {
                        l.onDataChanged();
                    }
                }
            }
        }

    }

    private static final class SharedValues {

        int left;

        int top;

        int width;

        int height;

        boolean destroyed;

    }

    /**
     * Splits total units (half-hour columns or channels) into count blocks of size units each.
     */
    private static class Group {

        final int count;

        final int size;

        Group(int unit, int length, int total) {
            int size = computeSize(unit, length, total);
            this.size = size;
            this.count = computeCount(total, size);
        }

        @SuppressLint("FloatMath")
        private static final int computeSize(int unit, int length, int total) {
            // minUnits is the fewest units that cover the viewport, so a block is never smaller
            // than the visible area; for example, length 550 with unit 100 gives 6.
            int minUnits = (int) FloatMath.ceil((float) length / unit);
            int maxUnits = Math.min((minUnits * 2) - 1, total);
            // Tries sizes up to one less than twice the minimum, capped at total. With total 48
            // and minimum 5, 48 % 5 = 3 is more than half of 5, so 5 is accepted.
            for (int units = minUnits; units <= maxUnits; units++) {
                int unitModulus = total % units;
                // Accept a size that divides evenly or leaves the last group more than half full
                if (unitModulus == 0 || unitModulus > (units / 2)) {
                    return units;
                }
            }
            // Falls back to the minimum when no size qualifies, including when minUnits exceeds
            // total; 3 channels with a minimum of 5 give one block of size 5.
            return minUnits;
        }

        @SuppressLint("FloatMath")
        private static final int computeCount(int total, int size) {
            // Rounds up so a partial last block still counts; 48 / 5 gives 10.
            return (int) FloatMath.ceil((float) total / size);
        }
    }
}
