package com.garlavo.android.pivottv.account.twitter.listener;

/**
 * Twitter logout callback. When logout, the relative callback method would be called.
 */
public interface TwitterLogoutListener {
    /**
     * Called when logged out.
     */
    void onTwitterLogoutSuccess();
}
