/*
 * Wraps ExtractEditText with an NLTextViewResHolder: backgrounds and ColorStateList text colours
 * set on it are also passed with that holder to ViewUtil, and refresh() gives the view and holder
 * to ViewUtil.refreshViewRes. Inflated views take their holder from ViewUtil.skinResetRes(attrs),
 * while code-built ones start with a new one.
 */
package com.garlavo.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLExtractEditText extends ExtractEditText implements NLReadableTextView {
    
    private NLTextViewResHolder mViewResHolder;
    
    public NLExtractEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }
    
    public NLExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }
    
    public NLExtractEditText(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            // super.setBackgroundDrawable skips this class's override, so the change reaches
            // ViewUtil once, as a resource id rather than a drawable.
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
    
    /**
     * Only this ColorStateList overload is intercepted, because setTextColor(int) is not
     * overridden here.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }
    
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }
}
