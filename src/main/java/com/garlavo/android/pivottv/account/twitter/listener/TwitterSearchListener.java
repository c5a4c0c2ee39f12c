/*
 * Receives either the twitter4j search result or an error message from a search.
 */
package com.garlavo.android.pivottv.account.twitter.listener;

import twitter4j.QueryResult;

public interface TwitterSearchListener {
    void onSearchResult(QueryResult result);

    void onSearchFailed(String error);
}
