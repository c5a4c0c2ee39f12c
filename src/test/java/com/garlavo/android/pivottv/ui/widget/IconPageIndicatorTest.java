/*
 * Stacks a 300 by 200 ViewPager above the indicator. The adapter reports 3 icons but 18 pages, so
 * the test can check that a page position wraps onto an icon and that the indicator's own
 * setCurrentItem moves only the highlight. assertSelected walks every icon, so any extra or
 * missing selection fails.
 */
package com.garlavo.android.pivottv.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The indicator under a pager that shows its items 6 times over, as the home carousel does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconPageIndicatorTest {

    private ViewPager mPager;
    private IconPageIndicator mIndicator;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        mPager = new ViewPager(activity);
        mPager.setId(View.generateViewId());
        mIndicator = new IconPageIndicator(activity, null);
        root.addView(mPager, new LinearLayout.LayoutParams(300, 200));
        root.addView(mIndicator, new LinearLayout.LayoutParams(300, 20));
        activity.setContentView(root);
        // Three icons over 3 × 6 = 18 pages.
        mPager.setAdapter(new LoopAdapter(3));
    }

    /**
     * Pages past the icon count wrap around; the host's setCurrentItem(item, smoothly) lights the
     * icon and leaves the pager where it is.
     */
    @Test
    public void pagesPastTheIconCountWrapAndTheHostMovesOnlyTheHighlight() {
        mIndicator.setViewPager(mPager, 0);
        // The host then sets its own listener, as HomeFragmentBase does.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());

        // Page 7 wraps to icon 7 mod 3 = 1.
        mPager.setCurrentItem(7);
        assertSelected(1);

        // With false, the highlight moves to icon 2 while the pager stays on page 7.
        mIndicator.setCurrentItem(2, false);
        assertSelected(2);
        assertEquals(7, mPager.getCurrentItem());
    }

    private void assertSelected(int index) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // Every icon is checked, and only the given index may be selected; the message names
            // the failing icon.
            assertEquals("icon " + i, i == index, mIndicator.getChildAt(i).isSelected());
        }
    }

    /**
     * getIndicatorCount sets how many icons there are, and getCount is six times that. All icons
     * share one drawable.
     */
    private static class LoopAdapter extends PagerAdapter implements IconPagerAdapter {
        private final int mItems;

        LoopAdapter(int items) {
            mItems = items;
        }

        @Override
        public int getIconResId(int index) {
            return android.R.drawable.presence_online;
        }

        @Override
        public int getIndicatorCount() {
            return mItems;
        }

        @Override
        public int getCount() {
            return mItems * 6;
        }

        /**
         * Each page is a plain View added to the container, and isViewFromObject matches by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
