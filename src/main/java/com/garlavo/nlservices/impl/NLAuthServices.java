/*
 * Authenticates against a service URL by sending either credentials or a stored token, and turns
 * the XML reply into an NLAuthentication. deviceLinking and authByToken both build a parameter
 * list, get a task from NLServicesHelper and pass it to checkAuth. checkAuth fetches and parses
 * the reply, and on success keeps the result in memory and saves its token. authByToken later
 * sends that saved token, so a successful deviceLinking must come first before token
 * authentication can do anything.
 */
package com.garlavo.nlservices.impl;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.nlservices.INLAuthentication;
import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;
import com.garlavo.nlservices.parser.NLAuthParser;
import com.garlavo.nlservices.parser.NLSessionCheckParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NLAuthServices implements INLAuthentication {

    /**
     * Set only by checkAuth after a successful reply and never cleared here. Once any login
     * succeeds, isAuthenticated stays true for the life of this instance.
     */
    private NLAuthentication mNLAuth;

    @Override
    public NLSessionCheck sessionCheck(String curi, boolean needUid) {
        if (needUid) {
            curi += "?uid=true";
        }
        return NLSessionCheckParser.parse(curi);
    }

    @Override
    public NLAuthentication deviceLinking(Context context,
                                          String curi, String username, String passowrd, String did,
                                          int dtype, String dname) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("username", username));
        parameters.add(new BasicNameValuePair("password", passowrd));
        parameters.add(new BasicNameValuePair("deviceid", did));
        parameters.add(new BasicNameValuePair("devicetype", String.valueOf(dtype)));
        // devicename is optional and is left out for null or empty names. The other four fields
        // are always sent.
        if (!TextUtils.isEmpty(dname)) {
            parameters.add(new BasicNameValuePair("devicename", dname));
        }

        HttpDataTask task = NLServicesHelper.obtainHttpDataTask(curi, parameters);
        return checkAuth(context, task);
    }

    @Override
    public boolean isAuthenticated() {
        return mNLAuth != null;
    }

    @Override
    public String getAuthToken(Context context) {
        return NLServicesHelper.getAuthToken(context);
    }

    @Override
    public NLAuthentication authByToken(Context context, String curi) {
        String token = getAuthToken(context);
        NLAuthentication auth = null;
        // Without a stored token no request is made and null is returned.
        if (!TextUtils.isEmpty(token)) {
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("token", token));
            HttpDataTask task = NLServicesHelper.obtainHttpDataTask(curi, parameters);
            auth = checkAuth(context, task);
        }

        return auth;
    }

    @Override
    public String deviceUnlinkByToken(Context context, String curi) {
        // Not implemented; always returns null.
        return null;
    }

    private NLAuthentication checkAuth(Context context, HttpDataTask task) {

        NLAuthentication auth = null;
        try {
            // NLAuthParser returns null on a parse failure. An unsuccessful reply is still
            // returned to the caller, but it is neither kept nor is its token saved.
            auth = NLAuthParser.parse(HttpDataService.getRemoteData(task));
            if (auth != null && auth.isSuccess()) {
                this.mNLAuth = auth;
                NLServicesHelper.setAuthToken(context, auth.getToken());
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
            auth = null;
        } catch (NotFoundException nfe) {
            nfe.printStackTrace();
            auth = null;
        }

        return auth;
    }
}
