/*
 * Called synchronously on the requesting thread, just before getRemoteData returns the text.
 */
package com.garlavo.common.connection;

/**
 * Told when HttpDataService has got a task's data, from the network or from the cache.
 */
public interface HttpDataExecutionCallback {

    void onExecuted(HttpDataTask task, String data);
}
