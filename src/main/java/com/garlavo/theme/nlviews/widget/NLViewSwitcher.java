/*
 * Extends ViewSwitcher so that its background changes are tracked in an NLViewResHolder. The
 * attribute constructor gets the holder from ViewUtil.skinResetRes, the context-only one creates
 * it empty, and refresh() passes the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLViewSwitcher extends ViewSwitcher implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLViewSwitcher(Context context, AttributeSet aattrs) {
        super(context, aattrs);

        mViewResHolder = ViewUtil.skinResetRes(this, aattrs);
    }

    public NLViewSwitcher(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    // Override methods
    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            // The drawable is resolved here and set through super, so the setBackgroundDrawable
            // override does not run and only the resource id reaches the holder.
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
        // The drawable is applied to the view before the holder is updated.
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }
}
