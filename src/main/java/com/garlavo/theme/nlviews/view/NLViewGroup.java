/*
 * An abstract ViewGroup carrying an NLViewResHolder for its background, so subclasses still supply
 * onLayout. The holder starts empty for code-built groups or comes from ViewUtil.skinResetRes for
 * inflated ones. Every background change goes through ViewUtil with the holder, and refresh()
 * defers to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLViewGroup extends ViewGroup implements NLReadableView {

    /**
     * 与自己绑定的ReadableResHolder
     */
    private NLViewResHolder mViewResHolder;

    public NLViewGroup(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    public NLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Skips the id 0 entirely, leaving background and holder unchanged.
        if (resid != 0) {
            // Calling super avoids the overriding setBackgroundDrawable, so the holder is updated
            // once with the resource id instead of the drawable.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }


    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The view's own background is applied first, then ViewUtil is given the holder and the
        // same drawable.
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
