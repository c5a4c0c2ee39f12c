/*
 * Wraps Spinner so that each background change is passed to ViewUtil together with an
 * NLViewResHolder after the spinner has applied it. refresh gives ViewUtil the spinner and that
 * same holder. Inflated spinners take their holder from ViewUtil; the Context-only constructor
 * starts with an empty one.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLSpinner extends Spinner implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSpinner(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            // NLSpinner.this is the same object as this; the drawable goes straight to the super
            // setter, so only the id is reported.
            super.setBackgroundDrawable(NLSpinner.this.getResources().getDrawable(resid));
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
        // The super call runs first, so an exception there means nothing is reported.
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
