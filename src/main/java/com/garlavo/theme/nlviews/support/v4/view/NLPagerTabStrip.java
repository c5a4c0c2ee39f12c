/*
 * Wraps PagerTabStrip so backgrounds set on it also reach ViewUtil together with an
 * NLViewResHolder, and refresh() passes view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

/**
 * ClassName:NLPagerTabStrip <br/>
 */
public class NLPagerTabStrip extends PagerTabStrip implements NLReadableView {
    
    private NLViewResHolder mViewResHolder;

    public NLPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated strips get their holder from ViewUtil.skinResetRes(this, attrs), while the
        // Context-only constructor below makes a new one.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLPagerTabStrip(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Resource id 0 changes nothing and is not passed on.
        if (resid != 0) {
            // Going to super keeps the drawable override from also reporting this change, so
            // ViewUtil hears of it once, by id.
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
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
