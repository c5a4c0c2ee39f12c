/*
 * Contract through which an adapter reports an icon id for each index and the number of indicators
 * to draw.
 */
package com.garlavo.android.pivottv.ui.widget;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getIndicatorCount();
}
