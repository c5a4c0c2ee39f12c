package com.garlavo.android.pivottv.account.twitter.listener;

/**
 * Twitter login callback. When login, the relative callback method would be called.
 */
public interface TwitterLoginListener {
    /**
     * When login is canceled then call back here
     */
    void onTwitterLoginCancel();

    /**
     * When login success then call back here
     */
    void onTwitterLoginSuccess();

    /**
     * When login fail then call back here
     */
    void onTwitterLoginFaild(String error);

    /**
     * Called when the login fragment has been dismissed.
     */
    void onLoginFragmentDismiss();
}
