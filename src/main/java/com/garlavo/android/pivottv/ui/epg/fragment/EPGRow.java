/*
 * Holds one guide row for EPGView (its channel, index, height, cells and a lock) and exposes it
 * through the Row interface.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

import com.garlavo.android.pivottv.ui.epg.bean.Channel;
import com.garlavo.android.pivottv.ui.epg.widget.EPGView;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

final class EPGRow implements EPGView.Row {

    Channel channel;

    int index;

    int height;

    Collection<EPGView.Cell> cells;

    ReentrantLock lock;

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Collection<EPGView.Cell> getCells() {
        return cells;
    }

    @Override
    public void sortCells() {

    }

}
