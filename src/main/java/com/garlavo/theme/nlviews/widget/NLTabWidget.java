/*
 * Wraps TabWidget so that each background change is applied and then passed to ViewUtil with an
 * NLViewResHolder. refresh gives ViewUtil the view and that same holder. Inflated widgets get
 * their holder from ViewUtil; one made from a Context alone starts with an empty one.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TabWidget;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLTabWidget extends TabWidget implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The field is null until this line runs, so a setter reached during the super call would
        // hand ViewUtil a null holder.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTabWidget(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (resid != 0) {
            // getDrawable throws for an unknown id, before anything is reported to ViewUtil.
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
