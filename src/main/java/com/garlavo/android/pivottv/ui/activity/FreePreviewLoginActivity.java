/*
 * Hosts the free-preview login fragment in its own screen. It sets the result code first, adjusts
 * the shared header views, and places the fragment in the container. Back presses go to the
 * fragment before the activity. The layout depends on whether the device is a phone.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.fragment.FreePreviewLoginFragment;
import com.garlavo.android.pivottv.util.DeviceUtil;

public class FreePreviewLoginActivity extends BasePivotActivity {

    private FreePreviewLoginFragment mFreePreviewLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before anything else, so the caller receives this code when the
        // activity finishes unless something sets another result later.
        setResult(9200);
        initViews();
        mFreePreviewLoginFragment = new FreePreviewLoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.free_preview_fragment_container, mFreePreviewLoginFragment).commit();
    }

    /**
     * Each header view lookup is null-checked, so a layout without that view is simply skipped.
     */
    private void initViews() {
        View menuContainer = findViewById(R.id.main_header_view_container_right);
        if (menuContainer != null) {
            menuContainer.setVisibility(View.GONE);
        }
        View back = findViewById(R.id.main_header_view_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
        View logoContainer = findViewById(R.id.main_header_view_container_left);
        if (logoContainer != null) {
            logoContainer.setBackgroundResource(R.drawable.main_header_view_app_logo_state_search);
            // Tapping the logo finishes the activity at once and does not give the fragment a
            // chance to handle it, unlike onBackPressed.
            logoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreePreviewLoginActivity.this.finish();
                }
            });
        }
    }

    /**
     * The body is empty, so any call to this check does nothing on this screen.
     */
    @Override
    protected void checkAccountLogin() {

    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled back itself. Only a false result lets the
        // default back behaviour run.
        if (mFreePreviewLoginFragment != null && !mFreePreviewLoginFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        return DeviceUtil.isPhone(getResources()) ? R.layout.page_free_preview_login : R.layout.page_free_preview_login_tablet;
    }
}
