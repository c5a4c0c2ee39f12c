/*
 * One program block in an EPG row, holding its program bean, start and end times, a display time
 * string, and the pixel span (left, right) that the grid reads through the EPGView.Cell getters.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;

final class EPGCell implements EPGView.Cell {

    String timeString;
    EPGs.EPG epg;
    int left, right;
    long startTime, endTime;

    @Override
    public int hashCode() {
        return epg.getProgramId() == null ? 0 : epg.getProgramId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) return true;
        if(!(o instanceof EPGCell)) return false;
        return epg.equals(((EPGCell)o).epg);
    }

    @Override
    public int getLeft() {
        return left;
    }

    @Override
    public int getRight() {
        return right;
    }
}
