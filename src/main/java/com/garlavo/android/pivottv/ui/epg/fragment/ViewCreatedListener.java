/*
 * Callback interface that receives the EPG view's width and height at each layout.
 */
package com.garlavo.android.pivottv.ui.epg.fragment;

/**
 * Told of each layout of the EPG view, with its size, until it is cleared.
 */
public interface ViewCreatedListener {

    void onLayoutCreate(int width, int height);
}
