/*
 * Base for the app's activities. It restores and backs up PreviewAccount state around the
 * lifecycle, sets the layout from getLayout, and listens for the preview session timeout broadcast
 * from onCreate to onDestroy. Each onStart checks login and sends the user to Adobe login when
 * neither account is logged in. startActivity is routed through startActivityForResult, so every
 * child reports back. A child that ends with login failed or auto exit makes this activity finish
 * with auto exit as well, so the chain closes screen by screen.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.application.PivotApplication;
import com.garlavo.framework.activity.BaseActivity;

public abstract class BasePivotActivity extends BaseActivity {

    /**
     * Result codes passed between these activities; auto exit is the one onActivityResult passes
     * up the stack.
     */
    public static final int S_CODE_REQUEST_DEFAULT = 9000;
    public static final int S_CODE_RESULT_ACCOUNT_LOGIN_FAILED = 9400;
    public static final int S_CODE_RESULT_PREVIEW_LOGIN_FAILED = 9200;
    public static final int S_CODE_RESULT_ACCOUNT_LOGIN_SUCCESS = 9300;
    public static final int S_CODE_RESULT_PREVIEW_LOGIN_SUCCESS = 9100;
    public static final int S_CODE_RESULT_ACCOUNT_AUTO_EXIT = 9500;

    // onStop返回true,onStart返回false
    private boolean isStop;
    private BroadcastReceiver mSessionTimeoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreviewAccount.getInstance().restoreIfNeeded(this, savedInstanceState);
        // The subclass's getLayout runs here, so subclass code after super.onCreate can find
        // views.
        setContentView(getLayout());
        mSessionTimeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSessionTimeOut();
            }
        };
        IntentFilter intent = new IntentFilter("PreviewAccount.ACTION_SESSION_TIMEOUT");
        // Registered for the whole activity lifetime and paired with unregisterReceiver in
        // onDestroy; the two calls must stay together.
        registerReceiver(mSessionTimeoutReceiver, intent);
    }

    protected void onSessionTimeOut() {
        // The timeout message is shown only while the activity is started, so stopped activities
        // lower in the stack do not each show it.
        if (!isStop) {
            PreviewAccount.getInstance().showSessiomTimeoutMsg(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PreviewAccount.getInstance().backup(outState);
    }

    public final PivotApplication getPivotApplication() {
        return (PivotApplication) super.getApplication();
    }

    protected abstract int getLayout();

    @Override
    protected void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    protected void onStart() {
        isStop = false;
        super.onStart();
        // Runs after every start, so returning to any screen without a login reopens the Adobe
        // login; subclasses override it to skip the check.
        checkAccountLogin();
    }

    protected void checkAccountLogin() {
        if (!PivotAdobeAccount.getInstance().isLogin()
                && !PreviewAccount.getInstance().isLogin()) {
            PivotAdobeAccount.toAdobeLoginActivity(this, false);
        }
    }

    protected void showDialogFragment(DialogFragment dialog, String tag) {
        if (dialog == null) return;
        dialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (S_CODE_RESULT_ACCOUNT_LOGIN_FAILED == resultCode
                || S_CODE_RESULT_ACCOUNT_AUTO_EXIT == resultCode) {
            setResult(S_CODE_RESULT_ACCOUNT_AUTO_EXIT);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mSessionTimeoutReceiver);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // With a non-negative request code, every child's result reaches onActivityResult.
        startActivityForResult(intent, S_CODE_REQUEST_DEFAULT);
    }

}
