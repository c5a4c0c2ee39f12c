/*
 * Wraps AutoCompleteTextView so its background and text colour can be reapplied when the skin
 * changes. Constructors with attributes get an NLTextViewResHolder from ViewUtil.skinResetRes, the
 * background setters and setTextColor record into it, and refresh passes the view and holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAutoCompleteTextView extends AutoCompleteTextView implements NLReadableTextView {

    /**
     * Assigned after the super constructor, so it is null for any override the TextView
     * constructor triggers.
     */
    private NLTextViewResHolder mViewResHolder;
    
    public NLAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAutoCompleteTextView(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Zero is skipped entirely. super.setBackgroundDrawable is used so only the id, not the
        // drawable, is recorded.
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
