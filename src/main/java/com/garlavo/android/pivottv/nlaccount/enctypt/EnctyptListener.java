/*
 * Callback pair through which EnctyptUrlTask reports a signed URL or a failure.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt;

public interface EnctyptListener {

    void onSucess(String enctyptedUrl,String responce);

    void onFailed(String url);

}
