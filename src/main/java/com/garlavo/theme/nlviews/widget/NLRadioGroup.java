/*
 * Wraps RadioGroup so that its background changes are also given to ViewUtil with an
 * NLViewResHolder, which refresh later hands back together with the view. Only the Context and the
 * attribute constructors exist. The first starts with an empty holder; the second takes one from
 * ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRadioGroup extends RadioGroup implements NLReadableView {

    /**
     * Assigned only after the super constructor returns, so any override reached during that call
     * passes a null holder to ViewUtil.
     */
    private NLViewResHolder mViewResHolder;

    public NLRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioGroup(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id returns at once, changing neither the background nor the holder.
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
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
