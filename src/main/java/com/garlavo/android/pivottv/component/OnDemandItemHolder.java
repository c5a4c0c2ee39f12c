/*
 * Abstract base whose subclasses fill themselves from an OnDemandSupport item.
 */
package com.garlavo.android.pivottv.component;

import com.garlavo.android.pivottv.interfaces.OnDemandSupport;

public abstract class OnDemandItemHolder {

    public abstract void setContentDataToItem(OnDemandSupport item);

}
