/*
 * Lets a view report its header height in pixels or units it chooses.
 */
package com.garlavo.android.pivottv.interfaces;

public interface HeaderViewSupport {

     public int getHeaderViewHeight();
}
