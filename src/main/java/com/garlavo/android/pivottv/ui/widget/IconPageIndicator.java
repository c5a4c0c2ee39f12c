/*
 * Mirrors a ViewPager's page in a centered row of ImageViews. It registers as one of the pager's
 * page listeners, lights the icon for each selected page, and forwards every pager event to an
 * optional listener of its own. The icons are rebuilt from the pager's adapter, which must
 * implement IconPagerAdapter, on every setViewPager and notifyDataSetChanged call. The selected
 * index survives a rebuild and is taken modulo the new icon count.
 */
package com.garlavo.android.pivottv.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per item of the pager's IconPagerAdapter, with the current one selected.
 * Pages past the icon count wrap around, so a pager that repeats its items lights the matching
 * icon.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Follows the pager and builds the icons of its current adapter, also when the pager is the
     * one already followed.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // Re-registering only for a new pager keeps this indicator from being added twice to the
        // same pager's listeners.
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
            }
            mViewPager = view;
            // Added, not set, so the pager's own listener set by the host stays in place.
            mViewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Moves the pager to the item and lights its icon.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        select(item);
    }

    /**
     * Lights the item's icon only; the pager is left where it is.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothly) {
        select(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Builds one icon per adapter item again.
     */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // A pager must already be set, and its adapter must implement IconPagerAdapter, before
        // this runs.
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        // 4 dp of horizontal padding on each side of an icon, for example 6 px at density 1.5.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getIndicatorCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(padding, 0, padding, 0);
            addView(icon);
        }
        // Re-applies the remembered selection to the new icons; with no icons, the selection is
        // left as it was.
        select(mSelectedIndex);
        requestLayout();
    }

    private void select(int item) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Wraps the page into the icon range: for example, page 7 of a pager repeating 3 icons
        // lights icon 1.
        mSelectedIndex = item % count;
        for (int i = 0; i < count; i++) {
            // setSelected drives the selected state of each icon's drawable.
            getChildAt(i).setSelected(i == mSelectedIndex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The icon is lit before the listener is told, so the listener already sees the new
        // selection.
        select(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
