/*
 * Shows the programme guide by inflating an EPGView. Once both the view and a channel list exist,
 * it builds an EPGDataManager and an EPGDataService, configures the view from EPGConfiguration and
 * binds the service so that layout and scroll drive data loading. Each rebuild first tears down
 * the previous service. Loaded data triggers a redraw, the first layout scrolls to the current
 * half-hour, and a tap on a cell adds a notification for its programme. EPGViewDrawer paints cells
 * (with an alarm icon when a notification exists), channel indicators and the time bar.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.PivotDateUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.fragment.BaseFragment;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

public class EPGFragment extends BaseFragment implements EPGDataService.OnDataChangedListener,
    EPGView.OnCellClickListener , ViewCreatedListener {

    /**
     * Number of days shown when the arguments carry no days value.
     */
    private static final int DEFAULT_DAYS = 1;

    private EPGDataManager mManager;

    private EPGDataService mDataService;

    private EPGView mEpgView;

    private Channel[] mChannels;

    private int mDays;

    private BroadcastReceiver mAlarmReceiver;

    /**
     * Cleared after the first layout callback, so only that one scrolls to the current time.
     */
    private boolean isFirstTimeToScroll = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before tryInitialize, which reads EPGConfiguration.getInstance().
        EPGConfiguration.initialize(container.getResources());
        if (getArguments() != null) {
            // mDays is set before tryInitialize, and the manager is built only once mEpgView
            // exists, so it always uses this day count.
            mDays = getArguments().getInt("days", DEFAULT_DAYS);
        } else {
            mDays = DEFAULT_DAYS;
        }
        mEpgView = (EPGView) inflater.inflate(R.layout.comp_epg, container, false);
        tryInitialize();
        // Redraws the grid whenever the notification-removal broadcast arrives.
        mAlarmReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent){
                if(mEpgView != null){
                    mEpgView.invalidate();
                }
            }
        };
        getActivity().registerReceiver(mAlarmReceiver, new IntentFilter(Extras.key(K.BROADCAST.REMOVE_NOTIFICATION)));
        return mEpgView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView, then unbinds the view and stops the
        // data service.
        if (mAlarmReceiver != null) {
            getActivity().unregisterReceiver(mAlarmReceiver);
        }
        destroy();
        super.onDestroyView();
    }

    @Override
    public void onDataChanged() {
        if (mEpgView != null) {
            // Called by EPGDataService when loaded data meets the visible area.
            mEpgView.requestInvalidate();
        }
    }

    @Override
    public void onCellClick(EPGView view, EPGView.Cell cell) {
        if (cell != null) {
            EPGCell epgCell = (EPGCell) cell;
            // Adds a notification for the tapped programme; the runnable redraws the view so
            // drawCell can show the alarm icon.
            AssistUtil.addNotification(getActivity(), (epgCell.epg), new Runnable() {

                @Override
                public void run() {
                    mEpgView.invalidate();
                }
            });
        }
    }

    public void setChannels(Channel[] channels) {
        // An empty array is treated like null, in which case tryInitialize only tears down the
        // current service.
        if (channels != null && channels.length > 0) {
            mChannels = channels;
        } else {
            mChannels = null;
        }
        tryInitialize();
    }

    public void setTime(long mills) {
        // Scrolls back to the start only when the service accepted a different day.
        if (mDataService != null && mDataService.setTime(mills) && mEpgView != null) {
            mEpgView.scrollTo(0, 0);
        }
    }

    private void tryInitialize() {
        // Always tears down first, so a rebuild never leaves two services bound to the view.
        destroy();
        if (mChannels != null && mEpgView != null) {
            mManager = new EPGDataManager(mChannels, mDays);
            mDataService = new EPGDataService(mManager);
            mDataService.setOnDataChangedListener(this);
            mDataService.setViewCreatedListener(this);
            EPGConfiguration configuration = EPGConfiguration.getInstance();
            // The bar spans all days.
            mEpgView.setBarWidth(configuration.barWidth_Day * mDays);
            mEpgView.setBarHeight(configuration.barHeight);
            mEpgView.setIndicatorWidth(configuration.indicatorWidth);
            mEpgView.setDividerColor(configuration.dividerColor);
            mEpgView.setDividerWidth(configuration.dividerWidth);
            mEpgView.setDividerHeight(configuration.dividerHeight);
            mEpgView.setDrawer(new EPGViewDrawer(getActivity(), mManager));
            mEpgView.setOnCellClickListener(this);
            mEpgView.setData(mManager.rows);
            // Binding comes last because it requests a layout, and that layout's callback
            // initializes the service and calls onLayoutCreate.
            EPGDataService.bindService(mEpgView, mDataService);
        }
    }

    private void destroy() {
        EPGDataService.unbindService(mEpgView);
        if (mDataService != null) {
            mDataService.destroy();
            mDataService = null;
        }
    }

    @Override
    public void onLayoutCreate(int width, int height) {
        // On the first layout, scroll to the current time
        final int wantScrollTo = getEvery30MinsWidth() * get30MinsNum();
        // Example: with half-hour width 100 at 14:40, wantScrollTo is 29 × 100 = 2900. A 1000-wide
        // view with 200 for the indicator gives maxWidth 4800 − 1000 + 200 = 4000, so the view
        // scrolls to 2900.
        final int maxWidth = getMaxScrollTo(width);

        if (isFirstTimeToScroll) {
            mEpgView.scrollTo(wantScrollTo <= maxWidth ? wantScrollTo : maxWidth, 0);
        }
        isFirstTimeToScroll = false;
        // Removes itself so later layouts of this service do not call back; a rebuilt service sets
        // the listener again, but the flag keeps it from scrolling.
        if(null != mDataService){
            mDataService.setViewCreatedListener(null);
        }
    }

    /**
     * 获取最大的偏移量
     *
     * @param viewWidth EPGView宽度
     * @return int 最大偏移宽度
     */
    private int getMaxScrollTo(int viewWidth) {
        // One day's 48 half-hour columns, plus the indicator width, minus the view width.
        int sum = 48 * getEvery30MinsWidth();
        int leftWidth = getResources().getDimensionPixelSize(R.dimen.epg_indicator_content_width)
                + getResources().getDimensionPixelSize(R.dimen.epg_indicator_content_right_margin);
        int maxScrollTo = sum - viewWidth + leftWidth;
        return maxScrollTo;
    }

    private int getEvery30MinsWidth() {
        return EPGConfiguration.getInstance().barWidth_HalfHour;
    }

    private int get30MinsNum() {
        try {
            // Formatting and then parsing as HH:mm drops the date and seconds, so both values fall
            // on the same base day and their difference is the time of day.
            DateFormat formater = PivotDateUtil.getLocalDateFormat("HH:mm");
            Date curDate = formater.parse(formater.format(new Date()));
            Date timeZone = formater.parse("00:00");
            long time = curDate.getTime() - timeZone.getTime();
            // Truncates to whole half-hours: 14:40 is 880 minutes, which gives 29. Any failure
            // returns -1.
            int mins = (int) (time / (1000 * 60 * 30f));
            return mins;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Created lazily and shared by every drawer.
     */
    private static DateFormat sDateFormatIn;
    private static DateFormat sDateFormatOut;

    private static Bitmap sAlarmIcon;

    private static final class EPGViewDrawer extends EPGView.Drawer {

        private Context mContext;

        private final EPGConfiguration mConfiguration;

        private final int mMaxIndex;

        private final Matrix mMatrix;

        /**
         * Reusable HH:mm buffer; drawBar overwrites its hour and minute digits for each label.
         */
        private static final char[] TIME = new char[]{'0', '0', ':', '0', '0'};

        EPGViewDrawer(Context context, EPGDataManager manager) {
            mContext = context;
            // Index of the last half-hour column across all days.
            mMaxIndex = (manager.days * 48) - 1;
            mMatrix = new Matrix();
            mConfiguration = EPGConfiguration.getInstance();
        }

        @Override
        protected void drawCell(Canvas canvas, EPGView.Cell viewCell, boolean pressed) {
            EPGCell cell = (EPGCell) viewCell;
            Drawable d = mConfiguration.cellBackground;
            d.setBounds(0, 0, width, height);
            d.setState(generateState(enabled, pressed));
            d.draw(canvas);

            String alarmTxt = "";
            int textWidth = width - mConfiguration.cellTextMarginLeft * 2;
            // The text area holds two title lines.
            int textHeight = getFontHeight(mConfiguration.cellTitleTextPaint) * 2;
            canvas.save();
            // Centres the two-line text area vertically and clips drawing to it.
            canvas.translate(mConfiguration.cellTextMarginLeft, getTranslateHeight(height, textHeight));
            canvas.clipRect(0, 0, textWidth, textHeight);

            // Programmes with a notification get the alarm icon at the left, and spaces before the
            // title so the text starts after the icon.
            if (CustomData.getCurrentInstance().queryNotification(cell.epg)) {
                // 画出闹钟
                int textSize = getResources().getDimensionPixelSize(R.dimen.epg_cell_title_text_size);
                // margin centres the icon, scaled to the text size, within the first line's font
                // height.
                int margin = (int) (Math.abs(getFontHeight(mConfiguration.cellTitleTextPaint) - textSize) / 2f);
                drawAlarmIcon(canvas, textSize, margin);
                alarmTxt = "     ";
            }

            getCellTitlePaint(alarmTxt + cell.epg.getName_EN_US(), mConfiguration.cellTitleTextPaint, textWidth).draw(canvas);

            canvas.restore();
        }

        private int getTranslateHeight(int cellHeight, int textHeight) {
            // abs keeps the offset non-negative when the text is taller than the cell; a cell of
            // 80 with text of 50 gives 15.
            return (int) (Math.abs(cellHeight - textHeight) / 2f);
        }

        public int getFontHeight(Paint p) {
            Paint.FontMetrics fm = p.getFontMetrics();
            // Height from the top of the font to its descent, rounded up.
            return (int) Math.ceil(fm.descent - fm.top);
        }

        private StaticLayout getCellTitlePaint(String text, Paint paint, int width) {
            // Copies the configured paint, so turning on anti-aliasing leaves the shared paint
            // unchanged.
            TextPaint textPaint = new TextPaint();
            textPaint.set(paint);
            textPaint.setAntiAlias(true);
            StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f,
                    true);
            return staticLayout;
        }

        private Resources getResources(){
            return mContext.getResources();
        }

        private void drawAlarmIcon(Canvas canvas, int height, int margin) {
            // The bitmap is decoded once and kept in a static field for all drawers.
            if (sAlarmIcon == null) {
                InputStream is = mContext.getResources().openRawResource(R.drawable.fragment_schedule_epg_tips);
                BitmapDrawable bmpDraw = new BitmapDrawable(is);
                sAlarmIcon = bmpDraw.getBitmap();
            }
            Bitmap bitmap = sAlarmIcon;
            if(null != bitmap){
                float bw = bitmap.getHeight();
                // Scales the icon so its height equals the given text size, then moves it down by
                // margin.
                float scale = height * 1.0f / bw;
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(0, margin);
                canvas.drawBitmap(bitmap, mMatrix, mConfiguration.indicatorLogoBitmapPaint);
            }
        }

        @Override
        protected void drawIndicator(Canvas canvas, EPGView.Row viewRow) {
            EPGRow row = (EPGRow) viewRow;

            final Drawable drawable;
            final String code = row.channel.getCode();
            // A channel coded Today, in any letter case, gets its own background.
            if (code != null && code.equalsIgnoreCase("Today")) {
                drawable = mConfiguration.indicatorBackgroundToday;
            } else {
                drawable = mConfiguration.indicatorBackground;
            }
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            // A null code draws an empty label.
            canvas.drawText(code != null ? code : "", 8, (mConfiguration.indicatorHeight / 2) + 7,
                    mConfiguration.indicatorNumberTextPaint);
        }

        @SuppressLint("FloatMath")
        @Override
        protected void drawBar(Canvas canvas, int left, int right) {
            Drawable d = mConfiguration.barBackground;
            d.setBounds(0, 0, this.width, this.height);
            d.draw(canvas);

            int halfHourWidth = mConfiguration.barWidth_HalfHour;
            // Labels start at column 1, so none is drawn at the left edge of the bar. With width
            // 100, left 250 and right 1250 draw columns 2 to 13, capped at mMaxIndex.
            int startIndex = Math.max((int) FloatMath.floor((float) left / halfHourWidth), 1);
            int endIndex = Math.min((int) FloatMath.ceil((float) right / halfHourWidth), mMaxIndex);
            for (int i = startIndex; i <= endIndex; i++) {
                int x = i * halfHourWidth;
                // Hours repeat each day: column 29 gives hour 14 and, being odd, minute 30, so
                // TIME reads 14:30.
                int hour = (i % 48) / 2;
                TIME[0] = (char) ((hour / 10) + '0');
                TIME[1] = (char) ((hour % 10) + '0');
                TIME[3] = (i % 2) == 0 ? '0' : '3';

                canvas.drawText(changedFromat(TIME), 0, 8, x, mConfiguration.barTimeBaseline, mConfiguration.barTimeTextPaint);
            }
        }

        private char[] changedFromat(char[] time) {
            try {
                // Parses the 24-hour label and formats it in 12-hour form with a marker; on any
                // exception the buffer is returned unchanged.
                time = getDateFormatOut().format(getDateFormatIn().parse(String.valueOf(time))).toCharArray();
            } catch (Exception e) {
            }
            return time;
        }

        private DateFormat getDateFormatIn(){
            if(null == sDateFormatIn){
                sDateFormatIn = DateUtil.createDateFormater("HH:mm");
            }
            return sDateFormatIn;
        }


        private DateFormat getDateFormatOut() {
            if (null == sDateFormatOut) {
                sDateFormatOut = DateUtil.createDateFormater("hh:mm aaa");
            }
            return sDateFormatOut;
        }
    }
}
