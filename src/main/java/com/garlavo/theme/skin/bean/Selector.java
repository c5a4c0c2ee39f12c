/*
 * Holds the items of a state list; isValid is true only for a non-null, non-empty array.
 */
package com.garlavo.theme.skin.bean;

public class Selector {
    private StateListItem[] items;

    public Selector() {
    }

    public Selector(StateListItem[] items) {
        this.items = items;
    }

    public StateListItem[] getItems() {
        return items;
    }

    public void setItems(StateListItem[] items) {
        this.items = items;
    }

    public boolean isValid() {
        return items != null && items.length > 0;
    }
}
