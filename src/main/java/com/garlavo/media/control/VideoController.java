/*
 * Gives the player views a common base: a frame layout that must also answer the MediaControl
 * queries, plus a bar type whose visibility follows its supported flag.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A view that plays media and shows its controls. In a layout its bars are written as
 * {@code <view class="com.garlavo.media.control.VideoController$ControlBar">}.
 */
public abstract class VideoController extends FrameLayout implements MediaControl {

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A bar of controls over the video. An unsupported bar is never shown.
     */
    public static class ControlBar extends LinearLayout {

        public ControlBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSupported(boolean supported) {
            // GONE rather than INVISIBLE, so an unsupported bar takes no room in the layout.
            setVisibility(supported ? VISIBLE : GONE);
        }
    }
}
