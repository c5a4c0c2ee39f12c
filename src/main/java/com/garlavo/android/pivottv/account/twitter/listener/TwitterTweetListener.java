/*
 * Reports whether posting a tweet succeeded, or why it failed.
 */
package com.garlavo.android.pivottv.account.twitter.listener;

public interface TwitterTweetListener {
    void onTweetMessageSuccess();

    void onTweetMessageFaild(String error);
}
