/*
 * Wraps Chronometer so its background and text colour can be reapplied on a skin change:
 * constructors with attributes get their holder from ViewUtil.skinResetRes, the background setters
 * and setTextColor store their input in it, and refresh passes the view and holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLChronometer extends Chronometer implements NLReadableTextView {

    /**
     * Assigned only after super() returns, so it is null for any override reached from the
     * Chronometer constructor.
     */
    private NLTextViewResHolder mViewResHolder;
    
    public NLChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLChronometer(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Zero is ignored. Going straight to super keeps the drawable override from also recording
        // the drawable, so only the id is held.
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
    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }
    
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
