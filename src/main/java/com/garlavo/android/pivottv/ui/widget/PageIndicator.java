/*
 * Contract for a page indicator that is itself a ViewPager page-change listener, can be bound to a
 * pager, optionally at a starting position, and can move to an item with or without smooth
 * scrolling.
 */
package com.garlavo.android.pivottv.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

    void setCurrentItem(int item, boolean smoothly);
}
