/*
 * Extends the shared LoadingView so that every showLoading overload starts an animation on the
 * progress view and shows a message view, while showContent and every showError overload clear
 * that animation and hide the message, each before delegating to the superclass. The animation is
 * loaded once at construction. The message view is looked up only after inflation, so it is null
 * until onFinishInflate runs, and the helpers skip it until then.
 */
package com.garlavo.android.pivottv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garlavo.android.pivottv.R;
import com.garlavo.common.widget.LoadingView;

public class PivotLoadingView extends LoadingView {

    /**
     * Found by id in onFinishInflate; stays null if the inflated layout has no such child, which
     * both helpers tolerate.
     */
    private View mLoadingMsgView;
    private Animation mLoadingAnimation;

    public PivotLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PivotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Loaded once and reused; each startAnimation on the progress view restarts this same
        // instance.
        mLoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.comp_loading);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingMsgView = findViewById(R.id.loadingMsg);
    }

    @Override
    public LoadingView showLoading() {
        setLoadingAnimation();

        return super.showLoading();
    }

    @Override
    public LoadingView showLoading(CharSequence loadingInformation) {
        setLoadingAnimation();

        return super.showLoading(loadingInformation);
    }

    @Override
    public LoadingView showContent() {
        clearLoadingAnimation();

        return super.showContent();
    }

    @Override
    public LoadingView showLoading(int loadingInformation) {
        setLoadingAnimation();

        return super.showLoading(loadingInformation);
    }

    @Override
    public LoadingView showError(int errorMessage) {
        clearLoadingAnimation();

        return super.showError(errorMessage);
    }

    @Override
    public LoadingView showError(CharSequence errorMessage) {
        clearLoadingAnimation();

        return super.showError(errorMessage);
    }

    @Override
    public LoadingView showError() {
        clearLoadingAnimation();

        return super.showError();
    }

    /**
     * Removes the whole view from layout without calling clearLoadingAnimation, so any running
     * animation is left in place.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Runs before the superclass changes state; a null progress view from the superclass is
     * skipped.
     */
    private void setLoadingAnimation() {
        View progressView = getLoadingProgressView();

        if (progressView != null) {
            progressView.startAnimation(mLoadingAnimation);
        }

        if (mLoadingMsgView != null) {
            mLoadingMsgView.setVisibility(VISIBLE);
        }
    }

    private void clearLoadingAnimation() {
        View progressView = getLoadingProgressView();

        if (progressView != null) {
            progressView.clearAnimation();
        }

        if (mLoadingMsgView != null) {
            mLoadingMsgView.setVisibility(GONE);
        }
    }
}
