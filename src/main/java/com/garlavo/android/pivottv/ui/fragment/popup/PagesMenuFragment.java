/*
 * Dropdown menu dialog that lists tabs as text items, placed at the top left just below the header
 * at a fixed menu width. createInstance sets the tabs, click listener and current-tab getter.
 * onActivityCreated fills the container and marks the current tab as selected. A click dismisses
 * the menu and passes the matching Tab to the listener. Each item's view id is the hash code of
 * its tab id, which is how clicks are mapped back to tabs.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.helper.HeaderViewHelper;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;

public class PagesMenuFragment extends BasePivotDialogFragment implements View.OnClickListener {
    /**
     * These values are held only in fields, not in the arguments bundle.
     */
    public static PagesMenuFragment createInstance(ArrayList<Tab> tabs, HeaderViewHelper.onTabClickListener listener, CurrentTabGotter gotter) {
        PagesMenuFragment fragment = new PagesMenuFragment();
        fragment.setTabs(tabs);
        fragment.setTabClickListener(listener);
        fragment.setCurrentTabGotter(gotter);
        return fragment;
    }

    private LinearLayout mPageItemContainer;
    private ArrayList<Tab> mTabs;
    private HeaderViewHelper.onTabClickListener mListener;
    private CurrentTabGotter mCurrentTabGotter;

    public void setCurrentTabGotter(CurrentTabGotter currentTabGotter) {
        mCurrentTabGotter = currentTabGotter;
    }

    public void setTabClickListener(HeaderViewHelper.onTabClickListener listener) {
        mListener = listener;
    }

    public void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageItemContainer = (LinearLayout) getView().findViewById(R.id.page_menu_item_container);
        initFunction();
    }

    private void initFunction() {
        if (mPageItemContainer != null) {
            // Clearing the container first stops items from being duplicated if the list is built
            // again.
            mPageItemContainer.removeAllViews();
            if (mTabs != null && mTabs.size() > 0) {
                for (int i = 0; i < mTabs.size(); i++) {
                    Tab tab = mTabs.get(i);
                    TextView item = createItem();
                    // mCurrentTabGotter must be set at this point. An item is selected when its id
                    // equals the current tab's id, and a null current tab leaves every item
                    // unselected.
                    if (mCurrentTabGotter.getCurrentTab() != null && tab.getId().equals(mCurrentTabGotter.getCurrentTab().getId())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    item.setText(tab.getText());
                    // onClick picks the first tab whose id hash equals this view id, so tabs with
                    // colliding hashes resolve to the earliest one.
                    item.setId(tab.getId().hashCode());
                    item.setOnClickListener(this);
                    mPageItemContainer.addView(item);
                }
            }
        }
    }

    private TextView createItem() {
        // The container is passed only for layout params and the item is not attached;
        // initFunction adds it afterwards.
        return (TextView) getActivity().getLayoutInflater().inflate(R.layout.comp_pages_menu_item, mPageItemContainer, false);
    }

    @Override
    protected void setGravity(Window window) {
        window.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_pages_menu;
    }

    @Override
    protected void setAttributes(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // The y offset equals the header height, so the menu opens just below the header, or at
        // the top when the activity has no header support.
        lp.y = getHeaderViewHeight();
        window.setAttributes(lp);
    }

    @Override
    protected void setWidthHeight(Window window) {
        // Width comes from a dimension resource, and height wraps the items.
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.comp_main_menu_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Without a listener a click does nothing, and the menu is not even dismissed. With
            // one, the menu is dismissed before the tab is reported.
            dismiss();
            for (int i = 0; i < mTabs.size(); i++) {
                if (v.getId() == mTabs.get(i).getId().hashCode()) {
                    mListener.onTabClick(mTabs.get(i));
                    break;
                }
            }
        }
    }


    @Override
    protected String getPageName() {
        // Null is passed to the page tracking done by the base class.
        return null;
    }

    /**
     * Supplies the tab to mark as selected; returning null means no item is selected.
     */
    public static interface CurrentTabGotter {
        public Tab getCurrentTab();
    }
}
