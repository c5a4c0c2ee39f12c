/*
 * Wraps AnalogClock so its background can be reapplied later: constructors with attributes get
 * their holder from ViewUtil.skinResetRes, background setters record into it, and refresh passes
 * the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AnalogClock;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAnalogClock extends AnalogClock implements NLReadableView {

    /**
     * Null until super() returns, so overrides reached from the AnalogClock constructor see no
     * holder.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLAnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAnalogClock(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // A zero id changes nothing. Calling super directly bypasses the drawable override, so the
        // holder records the id alone.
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
        // Returns the same holder that refresh uses; mutations through this reference affect it.
        return mViewResHolder;
    }
    
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
