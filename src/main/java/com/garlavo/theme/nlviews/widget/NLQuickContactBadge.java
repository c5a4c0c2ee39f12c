/*
 * Wraps QuickContactBadge so that background and image changes, by resource id or by drawable, are
 * each reported to ViewUtil with an NLImageViewResHolder once the view itself has been updated.
 * refresh passes the view and that holder back to ViewUtil. getResHolder exposes the same live
 * instance that the setters report with.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLQuickContactBadge extends QuickContactBadge implements NLReadableImageView {

    private NLImageViewResHolder mViewResHolder;

    public NLQuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    /**
     * Built in code, there are no attributes to read, so the holder starts as a fresh empty
     * instance.
     */
    public NLQuickContactBadge(Context context) {
        super(context);
        mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // An id of 0 is dropped here, whereas setImageResource below forwards any id unchanged to
        // both super and ViewUtil.
        if (resid != 0) {
            // getDrawable throws for an unknown id, and that happens before the holder is touched.
            super.setBackgroundDrawable(this.getResources().getDrawable(resid));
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
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewUtil.methodSetImageDrawable(mViewResHolder, drawable);
    }
}
