/*
 * Wraps CheckedTextView so its background and text colour can be reapplied when the skin changes.
 * The attribute constructors take the holder from ViewUtil.skinResetRes, the background setters
 * and setTextColor log into it, and refresh passes the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLCheckedTextView extends CheckedTextView implements NLReadableTextView {

    /**
     * Set after the super constructor returns, so overrides called during that constructor see
     * null.
     */
    private NLTextViewResHolder mViewResHolder;
    
    public NLCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCheckedTextView(Context context) {
        super(context);
        // No attributes to read, so the holder is constructed fresh.
        mViewResHolder = new NLTextViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // A zero id has no effect. super.setBackgroundDrawable is used so the holder gets the id
        // only.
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
