/*
 * Wraps AppWidgetHostView so background changes are also handed to ViewUtil together with an
 * NLViewResHolder, and refresh() gives the view and that holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.appwidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

/**
 * ClassName:NLAppWidgetHostView <br/>
 */
public class NLAppWidgetHostView extends AppWidgetHostView implements NLReadableView {
    
    private NLViewResHolder mViewResHolder;

    public NLAppWidgetHostView(Context context) {
        super(context);
        // Only a Context constructor exists, so the holder is always a fresh one, never built from
        // layout attributes.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id leaves both the background and the holder untouched.
        if (resid != 0) {
            // Calling super's setter bypasses the override below, so ViewUtil gets the resource id
            // only, not the drawable too.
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
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }

}
