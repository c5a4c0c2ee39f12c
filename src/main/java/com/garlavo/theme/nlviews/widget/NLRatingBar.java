/*
 * Wraps RatingBar so that each background change, by id or by drawable, is applied to the view and
 * then reported to ViewUtil along with an NLViewResHolder. refresh gives ViewUtil the view and
 * that same holder, so it receives whatever the setters reported.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRatingBar extends RatingBar implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLRatingBar(Context context, AttributeSet attrs, int defStyle) {
        // With attributes, the holder is whatever ViewUtil returns for them; the one-argument
        // constructor uses an empty one instead.
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRatingBar(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            super.setBackgroundDrawable(this.getResources().getDrawable(resid));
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
    public void setBackgroundDrawable(Drawable d) {
        // The super call comes first, so a throw there leaves the holder unchanged.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
