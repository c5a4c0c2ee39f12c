/*
 * Wraps a ProgressBar so that each background change, by resource id or by drawable, is also
 * handed to ViewUtil together with an NLViewResHolder. refresh later passes the view and that same
 * holder back to ViewUtil. When the bar is inflated with attributes, the holder comes from
 * ViewUtil; the Context-only constructor starts with an empty one.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLProgressBar extends ProgressBar implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLProgressBar(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored, so setBackgroundResource(0) keeps the current background and
        // records nothing.
        if (resid != 0) {
            // Calling the super drawable setter skips this class's override, so the change is
            // reported once, as an id, not also as a drawable.
            super.setBackgroundDrawable(this.getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
