/*
 * Extends TimePicker so that background changes are tracked in an NLViewResHolder, which refresh()
 * passes to ViewUtil.refreshViewRes. ViewUtil.skinResetRes fills the holder when XML attributes
 * are given; otherwise the holder is created empty.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLTimePicker extends TimePicker implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLTimePicker(Context context, AttributeSet aattrs, int defStyle) {
        super(context, aattrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, aattrs);
    }

    public NLTimePicker(Context context, AttributeSet aattrs) {
        super(context, aattrs);

        mViewResHolder = ViewUtil.skinResetRes(this, aattrs);
    }

    public NLTimePicker(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            // The id is resolved here and set straight through super, which bypasses the
            // setBackgroundDrawable override, so only methodSetBackgroundResource records the
            // change.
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
        // Returns the same holder object that refresh() passes to ViewUtil, not a copy.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
