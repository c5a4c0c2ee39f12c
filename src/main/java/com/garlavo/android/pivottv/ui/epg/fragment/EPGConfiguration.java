/*
 * Loads the EPG dimensions, colors, paints and drawables from Android resources once, and derives
 * pixel geometry for the time bar, the channel indicator column and the program cells. initialize
 * must run before getInstance, which otherwise throws IllegalStateException. Only the first
 * initialize builds the shared instance; later calls keep it, whatever resources they pass. Text
 * paints are built first because several layout values, such as the bar's half-hour width and the
 * baselines, are measured from their text size and font metrics.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.garlavo.android.pivottv.R;

public final class EPGConfiguration {
    /**
     * Shared instance, null until the first initialize call and never replaced after that.
     */
    private static EPGConfiguration sInstance;

    public final int barHeight, indicatorHeight;
    public final int indicatorLogoMaxWidth, indicatorLogoMaxHeight;
    public final int dividerWidth, dividerHeight;
    public final int cellTextMarginLeft;
    public final int dividerColor;
    public final Paint titleTextPaint, barTimeTextPaint, indicatorNumberTextPaint;
    public final Paint cellTitleTextPaint, cellDescriptionTextPaint;
    public final int cellTitleMarginTop;
    public final Paint indicatorPointGraphicPaint, indicatorLogoBitmapPaint;
    public final Drawable barBackground, cellBackground, indicatorBackground, indicatorBackgroundToday;
    public final int barTimeBaseline;
    public final int barWidth_Day, barWidth_HalfHour;
    public final int indicatorPointRadius;
    public final int indicatorLogoRight, indicatorNumberRight;
    public final int indicatorWidth;
    public final int indicatorPointX, indicatorPointY, indicatorLogoTop;
    public final int indicatorFullHeight;
    public final int indicatorNumberBaseline;
    public final int cellTitileBaseline, cellDescriptionBaseline_1, cellDescriptionBaseline_2;


    private EPGConfiguration(Resources resources) {
        barHeight = resources.getDimensionPixelSize(R.dimen.epg_bar_height);
        indicatorHeight = resources.getDimensionPixelSize(R.dimen.epg_indicator_height);
        indicatorLogoMaxWidth = resources.getDimensionPixelSize(R.dimen.epg_indicator_logo_max_width);
        indicatorLogoMaxHeight = resources.getDimensionPixelSize(R.dimen.epg_indicator_logo_max_height);
        dividerWidth = resources.getDimensionPixelSize(R.dimen.epg_divider_width);
        dividerHeight = resources.getDimensionPixelSize(R.dimen.epg_divider_height);
        cellTextMarginLeft = resources.getDimensionPixelSize(R.dimen.epg_cell_text_margin_left);
        dividerColor = resources.getColor(R.color.epg_divider_color);
        titleTextPaint = getTextPaint(resources, R.dimen.epg_title_text_size, R.color.epg_title_text_color, R.bool.epg_title_text_bold, Paint.Align.RIGHT);
        barTimeTextPaint = getTextPaint(resources, R.dimen.epg_bar_time_text_size, R.color.epg_bar_time_text_color, R.bool.epg_bar_time_text_bold, Paint.Align.CENTER);
        indicatorNumberTextPaint = getTextPaint(resources, R.dimen.epg_indicator_number_text_size, R.color.epg_indicator_number_text_color, R.bool.epg_indicator_number_text_bold, Paint.Align.LEFT);
        cellTitleTextPaint = getTextPaint(resources, R.dimen.epg_cell_title_text_size, R.color.epg_cell_title_text_color, R.bool.epg_cell_title_text_bold, Paint.Align.LEFT);
        cellDescriptionTextPaint = getTextPaint(resources, R.dimen.epg_cell_description_text_size, R.color.epg_cell_description_text_color, R.bool.epg_cell_description_text_bold, Paint.Align.LEFT);
        cellTitleMarginTop = resources.getDimensionPixelSize(R.dimen.epg_cell_title_margin_top);
        indicatorPointGraphicPaint = getGraphicPaint(resources, R.color.epg_indicator_point_color);
        indicatorLogoBitmapPaint = getBitmapPaint(resources);
        barBackground = resources.getDrawable(R.drawable.epg_bar_background);
        cellBackground = resources.getDrawable(R.drawable.epg_cell_background);
        indicatorBackground = resources.getDrawable(R.drawable.epg_indicator_background);
        indicatorBackgroundToday = resources.getDrawable(R.drawable.epg_indicator_background_today);
        int barTimeBottomMargin = resources.getDimensionPixelSize(R.dimen.epg_bar_time_bottom_margin);
        int halfHourWidthWithoutText = resources.getDimensionPixelSize(R.dimen.epg_bar_half_hour_width_without_text);
        int indicatorContentWidth = resources.getDimensionPixelSize(R.dimen.epg_indicator_content_width);
        int indicatorContentRightMargin = resources.getDimensionPixelSize(R.dimen.epg_indicator_content_right_margin);
        int indicatorPointDiameter = resources.getDimensionPixelSize(R.dimen.epg_indicator_point_diameter);
        int indicatorPointTopMargin = resources.getDimensionPixelSize(R.dimen.epg_indicator_point_top_margin);
        int indicatorPointBottomMargin = resources.getDimensionPixelSize(R.dimen.epg_indicator_point_bottom_margin);
        int descriptionMarginTop_1 = resources.getDimensionPixelSize(R.dimen.epg_cell_description_1_margin_top);
        int descriptionMarginTop_2 = resources.getDimensionPixelSize(R.dimen.epg_cell_description_2_margin_top);

        // Half the width of a sample clock label, which is drawn centered (Align.CENTER), so each
        // half-hour slot is padded by this much.
        int timeStringHalfWidth = (int) (barTimeTextPaint.measureText("00:00") / 2);
        int timeStringHeight = getTextHeight(barTimeTextPaint);

        // Top of the time label, placed barTimeBottomMargin above the bar's bottom edge.
        int timeStringTop = barHeight - barTimeBottomMargin - timeStringHeight;
        int paddedPeriodWidth = halfHourWidthWithoutText + timeStringHalfWidth;

        barTimeBaseline = getBaseline(timeStringTop, timeStringHeight, barTimeTextPaint);
        // A day is 48 half-hour slots. For example, with halfHourWidthWithoutText 100 and a label
        // 60 wide (half 30), one slot is 130 pixels and the day bar is 6240.
        barWidth_Day = 48 * paddedPeriodWidth;
        barWidth_HalfHour = paddedPeriodWidth;

        // Integer division, so an odd diameter such as 9 gives radius 4.
        int pointRadius = indicatorPointDiameter / 2;

        indicatorPointRadius = pointRadius;

        indicatorLogoRight = indicatorContentWidth;

        // Logo and number share the same right edge, the content width, and the indicator column
        // is that edge plus the right margin.
        indicatorNumberRight = indicatorLogoRight;
        indicatorWidth = indicatorNumberRight + indicatorContentRightMargin;
        // The point's center sits in the middle of the right margin horizontally, and one radius
        // below the point's top margin vertically.
        indicatorPointX = indicatorNumberRight + indicatorContentRightMargin / 2;
        indicatorPointY = indicatorPointTopMargin + pointRadius;
        indicatorLogoTop = indicatorPointTopMargin + indicatorPointDiameter + indicatorPointBottomMargin;
        indicatorFullHeight = indicatorHeight + dividerHeight;
        // The channel number is vertically centered in the same band the point occupies, so the
        // two line up.
        indicatorNumberBaseline = getBaseline(indicatorPointTopMargin, indicatorPointDiameter, indicatorNumberTextPaint);

        // Line heights are taken as the text size, as getTextHeight does.
        int titleHeight = (int) cellTitleTextPaint.getTextSize();
        int descriptionHeight = (int) cellDescriptionTextPaint.getTextSize();

        int titleBaseLine = getBaseline(0, titleHeight, cellTitleTextPaint);
        int descriptionBaseLine = getBaseline(0, descriptionHeight, cellDescriptionTextPaint);

        int titleTop = cellTitleMarginTop;
        int descriptionTop = titleTop + titleHeight + descriptionMarginTop_1;

        // Cell baselines are offsets from the cell top: first the title, then the first
        // description line, then a second description line lower by one description height plus
        // descriptionMarginTop_2.
        cellTitileBaseline = titleTop + titleBaseLine;
        cellDescriptionBaseline_1 = descriptionTop + descriptionBaseLine;
        cellDescriptionBaseline_2 = descriptionTop + (descriptionMarginTop_2 + descriptionHeight) + descriptionBaseLine;
    }

    public static void initialize(Context context) {
        initialize(context.getResources());
    }

    /**
     * Only the first call builds the configuration; later calls are ignored even when they pass
     * different resources, so values are never reloaded.
     */
    public static void initialize(Resources resources) {
        if(sInstance == null) {
            sInstance = new EPGConfiguration(resources);
        }
    }

    public static EPGConfiguration getInstance() {
        if(sInstance == null)
            throw new IllegalStateException("Configuration must be initialized before using.");
        return sInstance;
    }

    /**
     * Uses the text size as the height, not the font metrics' ascent and descent.
     */
    private static int getTextHeight(Paint paint) {
        return (int) paint.getTextSize();
    }

    /**
     * Returns the baseline that vertically centers the font's box in a band of the given height
     * starting at top. fontMetrics.top is negative, so with height 40, metrics top -30 and bottom
     * 8, the result is round((40 - 8 + 30) / 2) = 31 below top.
     */
    private static int getBaseline(int top, int height, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        return Math.round((height - fontMetrics.bottom - fontMetrics.top) / 2) + top;
    }

    /**
     * Builds an anti-aliased text paint from resource ids for size, color and the fake-bold flag,
     * with the alignment that decides which x the text is anchored to.
     */
    private static Paint getTextPaint(Resources resources, int textSize, int textColor,
                                      int bold, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(resources.getDimensionPixelSize(textSize));
        paint.setColor(resources.getColor(textColor));
        paint.setFakeBoldText(resources.getBoolean(bold));
        paint.setTextAlign(align);
        return paint;
    }

    /**
     * Anti-aliasing plus bitmap filtering, so scaled bitmaps are smoothed when drawn.
     */
    private static Paint getBitmapPaint(Resources resources) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        return paint;
    }

    /**
     * Anti-aliased solid paint for shapes in the given color resource.
     */
    private static Paint getGraphicPaint(Resources resources, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(color));
        return paint;
    }
}
