/*
 * Holds one day's programme items; getItems returns the array itself, so a caller's changes show
 * here too.
 */
package com.garlavo.android.pivottv.bean.epg;

import java.io.Serializable;

/**
 * One day of the schedule feed: the programmes of that day in time order.
 */
public class Day implements Serializable {

    private static final long serialVersionUID = -2043518836523981265L;

    private Item[] items;

    public Item[] getItems() {
        return items;
    }
}
