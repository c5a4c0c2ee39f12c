/*
 * Wraps DatePicker so its background can be reapplied when the skin changes: attribute
 * constructors get their holder from ViewUtil.skinResetRes, both background setters record into
 * it, and refresh passes the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLDatePicker extends DatePicker implements NLReadableView {

    /**
     * Assigned after super() returns, so it is null for any override called while DatePicker
     * builds itself.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLDatePicker(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Zero leaves everything unchanged. super.setBackgroundDrawable skips this class's
        // override, so the holder records the id and not the drawable.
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
        // Returns the holder itself, so changes made through it are seen by refresh.
        return mViewResHolder;
    }
    
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
