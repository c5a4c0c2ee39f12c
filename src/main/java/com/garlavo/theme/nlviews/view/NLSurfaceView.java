/*
 * A SurfaceView that keeps an NLViewResHolder alongside its background. Instances built in code
 * start with an empty holder, while inflated ones take whatever ViewUtil.skinResetRes builds from
 * the XML attributes. Each background change is passed to ViewUtil together with the holder, and
 * refresh() hands the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLSurfaceView extends SurfaceView implements NLReadableView {

    /**
     * 与自己绑定的ReadableResHolder
     */
    private NLViewResHolder mViewResHolder;

    public NLSurfaceView(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    public NLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored, so both the background and the holder stay as they were.
        if (resid != 0) {
            // Calls super directly so the override below is skipped and only the resource id, not
            // the drawable, is recorded.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }


    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
