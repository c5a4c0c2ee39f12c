/*
 * Extends TextView so that background changes and ColorStateList text colour changes are recorded
 * in an NLTextViewResHolder. Every overridden setter applies its value through super before
 * passing it, with the holder, to ViewUtil. refresh() gives the view and holder to
 * ViewUtil.refreshViewRes, and getResHolder returns the holder itself.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLTextView extends TextView implements NLReadableTextView {

    private NLTextViewResHolder mViewResHolder;

    public NLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The holder comes from ViewUtil.skinResetRes reading the inflation attributes. The
        // context-only constructor below has no attributes and starts with an empty holder.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context) {
        super(context);

        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // An id of 0 leaves both the view and the holder untouched, so this method cannot be used
        // to clear the background.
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
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }


}
