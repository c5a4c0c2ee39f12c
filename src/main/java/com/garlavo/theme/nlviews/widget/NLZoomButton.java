/*
 * Extends ZoomButton so that background and image changes are recorded in an NLImageViewResHolder.
 * Each of the four setters applies its value through super and then passes it, with the holder, to
 * the matching ViewUtil method. refresh() gives the view and holder to ViewUtil.refreshViewRes.
 * ViewUtil.skinResetRes builds the holder from XML attributes; otherwise it is created empty.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ZoomButton;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLZoomButton extends ZoomButton implements NLReadableImageView {

    private NLImageViewResHolder mViewResHolder;

    public NLZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context) {
        super(context);

        mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Id 0 is ignored for the background, whereas setImageResource below has no such check and
        // passes 0 on to both super and ViewUtil.
        if (resid != 0) {
            // Calling super skips this class's setBackgroundDrawable override, so only the
            // resource id is recorded.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLImageViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        ViewUtil.methodSetImageResource(mViewResHolder, resId);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewUtil.methodSetImageDrawable(mViewResHolder, drawable);
    }

}
