/*
 * Wraps AbsoluteLayout so its background can be reapplied on a skin change: attribute constructors
 * obtain the holder from ViewUtil.skinResetRes, both background setters log into that holder, and
 * refresh passes the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAbsoluteLayout extends AbsoluteLayout implements NLReadableView {

    /**
     * Still null while the super constructor runs, since it is assigned only after it.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsoluteLayout(Context context) {
        super(context);
        // No attributes are available here, so the holder is a new empty instance.
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Ignores zero, leaving the existing background and the holder untouched.
        // super.setBackgroundDrawable is used so the override below does not also record the
        // drawable.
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
        return mViewResHolder;
    }
    
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
