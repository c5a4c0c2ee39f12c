/*
 * Wraps RadioButton so that background changes and ColorStateList text colours are passed to
 * ViewUtil with an NLTextViewResHolder after the button has applied them. ViewUtil builds the
 * holder from the inflation attributes, or the holder is empty for a button built in code. refresh
 * hands the holder back to ViewUtil along with the view.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRadioButton extends RadioButton implements NLReadableTextView {

    private NLTextViewResHolder mViewResHolder;

    public NLRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Zero leaves the background as it is; a non-zero id is applied and then recorded as an id
        // rather than as a drawable.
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
    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Only this ColorStateList overload reports to the holder; setTextColor(int) is not overridden
     * in this class.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
