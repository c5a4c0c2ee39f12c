/*
 * Wraps AbsListView so its background can be reapplied later: the XML constructors build a holder
 * through ViewUtil.skinResetRes, each background setter records what it applied in that holder,
 * and refresh passes the view and the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLAbsListView extends AbsListView implements NLReadableView {

    /**
     * Set only after the super constructor returns, so it is still null for any override called
     * during super construction.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsListView(Context context) {
        super(context);
        // With no attributes to read, a fresh holder is created instead.
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored, so the background and the holder stay as they were. The drawable
        // goes to super.setBackgroundDrawable and skips this class's override, so only the id is
        // recorded, not the drawable.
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
