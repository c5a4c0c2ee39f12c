/*
 * Common base for the app's fragments. Subclasses give a layout id and an analytics page name; the
 * base inflates that layout and records the page as viewed in onCreateView, then records it as
 * closed in onDestroyView before calling super. It also forwards a few helpers to the host
 * activity and provides a default back handler that declines the press.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.pivottv.application.PivotApplication;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.util.GaaUtil;
import com.garlavo.framework.fragment.BaseFragment;

public abstract class BasePivotFragment extends BaseFragment {

    protected abstract int getLayout();

    protected abstract String getPageName();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        GaaUtil.trackPageViewed(getActivity(), getPageName());
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onDestroyView() {
        GaaUtil.trackPageClosed(getActivity());
        super.onDestroyView();
    }

    protected FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    protected final PivotApplication getPivotApplication() {
        // The host must be a BasePivotActivity or this cast throws ClassCastException.
        return ((BasePivotActivity) getActivity()).getPivotApplication();
    }

    /*
     * 返回false表示未消费事件，由activity处理
     * */
    public boolean onBackPressed(){
        return false;
    }

    public void startActivity(Intent intent){
        getActivity().startActivity(intent);
    }
}
