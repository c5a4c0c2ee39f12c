/*
 * Wraps AbsSpinner for reskinning: the attribute constructors get their holder from
 * ViewUtil.skinResetRes, background setters record their input in it, and refresh hands the view
 * and holder to ViewUtil.refreshViewRes. It stays abstract, leaving the spinner's concrete
 * behaviour to subclasses.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSpinner;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLAbsSpinner extends AbsSpinner implements NLReadableView {

    /**
     * Assigned after super() returns, so it is null while the AbsSpinner constructor runs.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsSpinner(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // A zero id does nothing. Going through super rather than this class's
        // setBackgroundDrawable means only the resource id reaches the holder.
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

    /**
     * Throws AbstractMethodError whenever it is reached without an override, so a subclass whose
     * code calls it must supply its own layout.
     */
    protected void layout(int offset, boolean animate) {
        throw new AbstractMethodError();
    }
}
