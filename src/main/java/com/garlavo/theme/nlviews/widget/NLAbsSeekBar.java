/*
 * Wraps AbsSeekBar so its background can be tracked for reskinning: the constructors that receive
 * attributes let ViewUtil.skinResetRes build the holder, both background setters write into it,
 * and refresh gives the view and that same holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAbsSeekBar extends AbsSeekBar implements NLReadableView {

    /**
     * Null until the super constructor has returned, because Java runs super() before this
     * assignment.
     */
    private NLViewResHolder mViewResHolder;
    
    public NLAbsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLAbsSeekBar(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        // Zero is ignored. Calling super directly keeps the drawable override below from also
        // recording the drawable, so the holder stores only the resource id.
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
        // Returns the field itself, not a copy, so changes made through it are seen by the next
        // refresh.
        return mViewResHolder;
    }
    
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
