/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here). It
 * answers every call through the delegate, as the SDK does. Its providers, and the resources each
 * one authorizes, come from the <mvpdList> of the lib config feed at its one setting, the system
 * property "accessenabler.config" (default http://localhost:18080/config/lib.xml); its login page
 * is /mvpd/login.html of that server, which ends at the redirect URL. The authenticated provider
 * is kept in the app's shared preferences; the servers handed to setRequestor are never contacted.
 */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AccessEnabler {

    /** Where a finished login page navigates to, URL-encoded. */
    public static final String ADOBEPASS_REDIRECT_URL = "adobepass%3A%2F%2Fandroid.app";

    private static final String CONFIG_URL = System.getProperty("accessenabler.config",
            "http://localhost:18080/config/lib.xml");
    private static final String NOT_AUTHENTICATED = "User Not Authenticated Error";
    private static final String NOT_SELECTED = "Provider not Selected Error";
    private static final String NOT_AUTHORIZED = "User Not Authorized Error";
    private static final long TOKEN_LIFETIME = 10 * 60 * 1000L;

    private static AccessEnabler sInstance;

    private static final AccessEnablerContext CONTEXT = new AccessEnablerContext();

    private final Context mAppContext;
    private final SharedPreferences mStorage;
    private IAccessEnablerDelegate mDelegate;
    private String mRequestorId;
    private volatile List<Mvpd> mMvpds = new ArrayList<>();
    private volatile Map<String, List<String>> mResources = new HashMap<>();
    private String mSelectedId;

    private AccessEnabler(Context appContext) {
        mAppContext = appContext;
        mStorage = appContext.getSharedPreferences("accessenabler", Context.MODE_PRIVATE);
    }

    public static class Factory {
        /**
         * One instance for each application.
         */
        public static synchronized AccessEnabler getInstance(Context context) {
            Context app = context.getApplicationContext();
            if (sInstance == null || sInstance.mAppContext != app) {
                sInstance = new AccessEnabler(app);
            }
            return sInstance;
        }
    }

    /**
     * The shared state, readable at any time (empty before an instance has its requestor).
     */
    public static AccessEnablerContext getContext() {
        return CONTEXT;
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        mDelegate = delegate;
    }

    public void useHttps(boolean useHttps) {
        // The stand-in talks only to its own server, whose scheme its setting gives.
    }

    /**
     * Loads the provider list on a background thread, then reports 1, or 0 when the requestor
     * or its signature is missing or the list can't be read.
     */
    public void setRequestor(final String requestorId, final String signedRequestorId, ArrayList<String> servers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                // Any non-empty signature is accepted here, whereas the SDK sends the signed
                // requestor id to its server for checking.
                if (requestorId != null && signedRequestorId != null && !signedRequestorId.isEmpty()) {
                    try {
                        loadProviders();
                        mRequestorId = requestorId;
                        status = 1;
                    } catch (Exception e) {
                        Log.e("AccessEnabler", "setRequestor: " + e);
                    }
                }
                mDelegate.setRequestorComplete(status);
            }
        }).start();
    }

    private void loadProviders() throws Exception {
        List<Mvpd> mvpds = new ArrayList<>();
        Map<String, List<String>> resources = new HashMap<>();
        try (InputStream in = new URL(CONFIG_URL).openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("mvpd");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element mvpd = (Element) nodes.item(i);
                String id = text(mvpd, "id");
                mvpds.add(new Mvpd(id, text(mvpd, "name")));
                resources.put(id, Arrays.asList(text(mvpd, "resources").split("\\s*,\\s*")));
            }
        }
        mMvpds = mvpds;
        mResources = resources;
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    public void checkAuthentication() {
        boolean authenticated = currentMvpd() != null;
        mDelegate.setAuthenticationStatus(authenticated ? 1 : 0, authenticated ? null : NOT_AUTHENTICATED);
    }

    /**
     * Authenticated: status 1. A provider chosen: its login page. Else the provider list.
     */
    public void getAuthentication() {
        if (currentMvpd() != null) {
            mDelegate.setAuthenticationStatus(1, null);
        } else if (mSelectedId != null) {
            mDelegate.navigateToUrl(loginUrl(mSelectedId));
        } else {
            mDelegate.displayProviderDialog(new ArrayList<>(mMvpds));
        }
    }

    /**
     * A known provider opens its login page; null clears the choice.
     */
    public void setSelectedProvider(String mvpdId) {
        mSelectedId = find(mvpdId) == null ? null : mvpdId;
        if (mSelectedId != null) {
            mDelegate.navigateToUrl(loginUrl(mSelectedId));
        } else if (currentMvpd() == null) {
            mDelegate.setAuthenticationStatus(0, NOT_SELECTED);
        }
    }

    public void getSelectedProvider() {
        Mvpd current = currentMvpd();
        mDelegate.selectedProvider(current != null ? current : find(mSelectedId));
    }

    /**
     * Called once the login page reached the redirect URL: the chosen provider is now the
     * authenticated one.
     */
    public void getAuthenticationToken() {
        if (mSelectedId == null) {
            mDelegate.setAuthenticationStatus(0, NOT_SELECTED);
        } else {
            // The provider becomes authenticated with no server exchange; the SDK first retrieves
            // an authentication token from its backend.
            mStorage.edit().putString("mvpd", mSelectedId).apply();
            mDelegate.setAuthenticationStatus(1, null);
        }
    }

    public void logout() {
        mSelectedId = null;
        mStorage.edit().remove("mvpd").apply();
        mDelegate.setAuthenticationStatus(0, null);
        mDelegate.navigateToUrl(URLDecoder.decode(ADOBEPASS_REDIRECT_URL, StandardCharsets.UTF_8));
    }

    /**
     * Gives a short-lived token when the authenticated provider authorizes the resource.
     */
    public void checkAuthorization(String resourceId) {
        Mvpd current = currentMvpd();
        if (current == null) {
            mDelegate.tokenRequestFailed(resourceId, NOT_AUTHENTICATED, "Sign in with a TV provider first.");
        } else if (!isAuthorized(current, resourceId)) {
            mDelegate.tokenRequestFailed(resourceId, NOT_AUTHORIZED,
                    current.getDisplayName() + " does not authorize " + resourceId + ".");
        } else {
            // The token is only Base64 of these pipe-joined fields, built on the device without a
            // signature; the SDK's media token comes from its server.
            String claims = mRequestorId + "|" + resourceId + "|" + current.getId() + "|"
                    + (System.currentTimeMillis() + TOKEN_LIFETIME);
            mDelegate.setToken(Base64.getEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)), resourceId);
        }
    }

    public void checkPreauthorizedResources(ArrayList<String> resourceIds) {
        ArrayList<String> authorized = new ArrayList<>();
        Mvpd current = currentMvpd();
        for (String resourceId : resourceIds) {
            if (current != null && isAuthorized(current, resourceId)) {
                authorized.add(resourceId);
            }
        }
        mDelegate.preauthorizedResources(authorized);
    }

    private boolean isAuthorized(Mvpd mvpd, String resourceId) {
        List<String> resources = mResources.get(mvpd.getId());
        return resources != null && resources.contains(resourceId);
    }

    private String loginUrl(String mvpdId) {
        try {
            return new URL(new URL(CONFIG_URL), "/mvpd/login.html?mvpd="
                    + URLEncoder.encode(mvpdId, StandardCharsets.UTF_8.name())
                    + "&redirect_uri=" + ADOBEPASS_REDIRECT_URL).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Mvpd currentMvpd() {
        return find(mStorage.getString("mvpd", null));
    }

    private Mvpd find(String id) {
        for (Mvpd mvpd : mMvpds) {
            if (mvpd.getId().equals(id)) {
                return mvpd;
            }
        }
        return null;
    }

    /**
     * The SDK state the app reads without a callback.
     */
    public static class AccessEnablerContext {
        public final StorageManager storageManager = new StorageManager();
        public final Requestor requestor = new Requestor();
    }

    public static class StorageManager {
        /**
         * The authenticated provider's id, or null.
         */
        public String getCurrentMvpdId() {
            Mvpd current = sInstance == null ? null : sInstance.currentMvpd();
            return current == null ? null : current.getId();
        }
    }

    public static class Requestor {
        public Mvpd getMvpd(String id) {
            return sInstance == null ? null : sInstance.find(id);
        }

        public ArrayList<Mvpd> getMvpds() {
            return sInstance == null ? new ArrayList<Mvpd>() : new ArrayList<>(sInstance.mMvpds);
        }
    }
}
