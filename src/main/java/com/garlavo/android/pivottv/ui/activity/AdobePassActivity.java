/*
 * Hosts the Adobe Pass login fragment and, when the layout has a free-preview container, a
 * free-preview fragment beside it. The result starts as login failed. It becomes login success
 * only when a free-preview login returns success, or when the Adobe account is logged in as the
 * screen finishes. On success, a screen opened from the splash forwards to the main activity. The
 * empty checkAccountLogin keeps the base onStart from starting the Adobe login flow while this
 * screen is open.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.ui.fragment.AdobePassFragment;
import com.garlavo.android.pivottv.ui.fragment.FreePreviewFragmentTablet;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;

public class AdobePassActivity extends BasePivotActivity
        implements AdobePassFragment.OnTabToPreviewAccountListener {

    private boolean mIsFromSplash;

    private AdobePassFragment mAdobePassFragment;

    @Override
    protected int getLayout() {
        return DeviceUtil.isPhone(getResources()) ? R.layout.page_adobe_pass_login : R.layout.page_adobe_pass_login_tablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any exit without a successful login reports failure to the caller.
        setResult(S_CODE_RESULT_ACCOUNT_LOGIN_FAILED);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves the flag false, so success just finishes without
            // opening the main activity.
            mIsFromSplash = intent.getBooleanExtra(Extras.key(K.ADOBEPASS.IS_FROM_SPLASH), false);
        }
        mAdobePassFragment = new AdobePassFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.adobe_pass_fragment_container, mAdobePassFragment).commit();
        addFreePreviewContent();
    }

    private void addFreePreviewContent() {
        // The preview fragment is added only when the current layout has this container; otherwise
        // the lookup returns null and nothing is added.
        if (findViewById(R.id.free_preview_fragment_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.free_preview_fragment_container, new FreePreviewFragmentTablet())
                    .commit();
        }
    }

    @Override
    public void onTabToPreviewLoginPage() {
        startActivityForResult(new Intent(AdobePassActivity.this, FreePreviewLoginActivity.class), 323);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first and finishes this screen when the child returns login failed or
        // auto exit.
        super.onActivityResult(requestCode, resultCode, data);
        if (S_CODE_RESULT_PREVIEW_LOGIN_SUCCESS == resultCode) {
            setResult(S_CODE_RESULT_ACCOUNT_LOGIN_SUCCESS);
            if (mIsFromSplash) {
                AssistUtil.toMainActivity(this);
            }
            // super.finish is called directly to skip this class's finish, which would reset the
            // Adobe account whenever it is not logged in, as after a preview-only login.
            super.finish();
        }
    }

    private void initViews() {
        View rightArea = findViewById(R.id.main_header_view_container_right);
        if (rightArea != null) {
            rightArea.setVisibility(View.GONE);
        }

        View btnBackView = findViewById(R.id.main_header_view_back);
        if (btnBackView != null) {
            btnBackView.setVisibility(View.VISIBLE);
        }

        View logoLeftContainer = findViewById(R.id.main_header_view_container_left);
        if (logoLeftContainer != null) {
            logoLeftContainer.setBackgroundResource(R.drawable.main_header_view_app_logo_state_search);
            logoLeftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdobePassActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; the activity goes back only when the fragment does not
        // consume the key.
        if (mAdobePassFragment != null && !mAdobePassFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void checkAccountLogin() {
    }

    @Override
    public void finish() {
        // Closing without an Adobe login resets the account with a null argument and keeps the
        // failure result set in onCreate.
        if(PivotAdobeAccount.getInstance().isLogin()) {
            setResult(S_CODE_RESULT_ACCOUNT_LOGIN_SUCCESS);
            if (mIsFromSplash) {
                AssistUtil.toMainActivity(this);
            }
            super.finish();
        } else {
            PivotAdobeAccount.getInstance().reset(null);
            super.finish();
        }
    }
}
