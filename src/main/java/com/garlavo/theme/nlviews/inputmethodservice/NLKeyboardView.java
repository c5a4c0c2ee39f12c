/*
 * Wraps KeyboardView so backgrounds set on it are also handed, with an NLViewResHolder, to
 * ViewUtil, and refresh() passes view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

/**
 * ClassName:NLKeyboardView <br/>
 */
public class NLKeyboardView extends KeyboardView implements NLReadableView {
    
    private NLViewResHolder mViewResHolder;

    /**
     * Both constructors need an AttributeSet, so the holder always comes from
     * ViewUtil.skinResetRes and there is no Context-only path with a new holder.
     */
    public NLKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero resid is a no-op: the background stays as it was and ViewUtil is not called.
        if (resid != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The superclass is updated before ViewUtil sees the drawable.
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
