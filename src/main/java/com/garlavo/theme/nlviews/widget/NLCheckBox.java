/*
 * Wraps CheckBox so its background and text colour can be reapplied for a new skin: attribute
 * constructors obtain the holder from ViewUtil.skinResetRes, both background setters and
 * setTextColor write into it, and refresh sends view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLCheckBox extends CheckBox implements NLReadableTextView {

    /**
     * Null during the CheckBox constructor, as it is assigned only after super() returns.
     */
    private NLTextViewResHolder mViewResHolder;
    
    public NLCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCheckBox(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Ignores zero, keeping the current background and holder. Calling super rather than this
        // class's setBackgroundDrawable stops the drawable from being recorded as well as the id.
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
