/*
 * Builds account-service URLs and form parameter lists. initialize stores two base addresses from
 * a configuration map: a plain one and a secure one. Each URL getter appends a fixed path to one
 * of them. The post builders return a new, ordered list of name/value pairs for login, token
 * login, logout, device unlink, username check, registration, subscription and order requests.
 * They read user and billing fields from UserInfo.
 */
package com.garlavo.android.pivottv.nlaccount;

import com.garlavo.android.pivottv.nlaccount.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountParams
{
    /**
     * The plain base, used only by the publish point and forgot-password URLs.
     */
    private static String sLocServer;
    
    /**
     * The secure base, used by every other URL getter.
     */
    private static String sLocServerSecure;
    
    /**
     * A null map leaves earlier values in place. A map lacking a key sets that base to null. Java
     * string concatenation then turns a null base into the text "null", so the URL getters need
     * initialize to run first with both keys present.
     */
    public static void initialize(HashMap<String, String> configuration)
    {
        if (configuration != null)
        {
            sLocServer = configuration.get("locServer");
            sLocServerSecure = configuration.get("locServer_Secure");
        }
    }

    public static String getCheckUsernameUrl()
    {
        // Every getter builds a new string on each call, so a later initialize takes effect at
        // once.
        return sLocServerSecure + "/servlets/checkloginavailability";
    }

    public static String getSessionPollUrl()
    {
        // Some paths already carry a query string such as "format=xml". A caller adding parameters
        // must append with "&", not "?".
        return sLocServerSecure + "/servlets/sessionpoll?format=xml";
    }

    public static String getPublishPointUrl()
    {
        return sLocServer + "/servlets/publishpoint";
    }

    public static String getForgotPasswordUrl()
    {
        return sLocServer + "/servlets/forgotpassword";
    }

    public static String getLoginUrl()
    {
        return sLocServerSecure + "/secure/login";
    }

    public static String getLogoutUrl()
    {
        return sLocServerSecure + "/servlets/logout";
    }

    public static String getDeviceUnlinkUrl()
    {
        return sLocServerSecure + "/secure/unlinkdevice";
    }

    public static String getChargeRegisterUrl()
    {
        return sLocServerSecure + "/secure/chargeregister";
    }

    public static String getOrderUrl()
    {
        return sLocServerSecure + "/secure/order";
    }

    public static String getCheckBillingUrl()
    {
        return sLocServerSecure + "/secure/account?editbilling=true&format=xml";
    }

    
    /**
     * Username and password come first. The device type is the fixed AccConst.DEVICETYPE_ANDROID,
     * and "nosublink" is always "true".
     */
    public static ArrayList<NameValuePair> getLoginPost(String userName, String password, String deviceId)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        
        //always with username and password
        postParams.add(new BasicNameValuePair("username", userName));
        postParams.add(new BasicNameValuePair("password", password));
        
        postParams.add(new BasicNameValuePair("devicetype", AccConst.DEVICETYPE_ANDROID));
        postParams.add(new BasicNameValuePair("deviceid", deviceId));
        postParams.add(new BasicNameValuePair("nosublink", "true"));

        return postParams;
    }

    /**
     * Token login sends the token under AccConst.KEY_TOKEN with the same "nosublink" flag as
     * password login.
     */
    public static ArrayList<NameValuePair> getLoginByTokenPost(String token)
    {
        // Token post
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair(AccConst.KEY_TOKEN, token));
        postParams.add(new BasicNameValuePair("nosublink", "true"));
        
        return postParams;
    }

    
    public static ArrayList<NameValuePair> getLogoutPost(String token, String deviceId)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("token", token));
        postParams.add(new BasicNameValuePair("deviceid", deviceId));

        return postParams;
    }

    public static ArrayList<NameValuePair> getDeviceUnlinkPost(String token, String deviceId)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("token", token));

        return postParams;
    }

    public static ArrayList<NameValuePair> getCheckUsernamePost(String userName)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("username", userName));
        return postParams;
    }

    /**
     * userInfo is dereferenced for each field, so a null one throws a NullPointerException before
     * the list is returned. "device" is always "true".
     */
    public static ArrayList<NameValuePair> getRegisterPost(String deviceId, UserInfo userInfo)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("deviceid", deviceId));
        postParams.add(new BasicNameValuePair("username", userInfo.getUserName()));
        postParams.add(new BasicNameValuePair("password", userInfo.getPassword()));
        postParams.add(new BasicNameValuePair("firstname", userInfo.getFirstName()));
        postParams.add(new BasicNameValuePair("lastname", userInfo.getLastName()));
        postParams.add(new BasicNameValuePair("device", "true"));
        return postParams;
    }

    /**
     * Billing fields use "billing_"-prefixed keys here. The expiry values go through
     * String.valueOf, so a numeric month of 3 is sent as "3" without padding.
     */
    public static ArrayList<NameValuePair> getSubscriptionPost(String productId, UserInfo account)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("productid", productId));
        postParams.add(new BasicNameValuePair("billing_address1", account.getBillingAddress1()));
        postParams.add(new BasicNameValuePair("billing_address2", account.getBillingAddress2()));
        postParams.add(new BasicNameValuePair("billing_city", account.getCity()));
        postParams.add(new BasicNameValuePair("billing_state", account.getState()));
        postParams.add(new BasicNameValuePair("billing_zip", account.getZipCode()));
        postParams.add(new BasicNameValuePair("billing_country", account.getCountry()));
        postParams.add(new BasicNameValuePair("cardnumber", account.getCardNumber()));
        postParams.add(new BasicNameValuePair("cardexpmonth", String.valueOf(account.getExpMonth())));
        postParams.add(new BasicNameValuePair("cardexpyear", String.valueOf(account.getExpYear())));
        postParams.add(new BasicNameValuePair("cardholder", account.getCardHolderName()));
        postParams.add(new BasicNameValuePair("phone", account.getPhoneNumber()));
        postParams.add(new BasicNameValuePair("device", "true"));

        return postParams;
    }

    /**
     * The product id is sent under "programid". Billing and card fields are added only when the
     * account has no stored billing. They use unprefixed keys such as "address1" and "city",
     * unlike getSubscriptionPost. With stored billing, only programid, pt and device are sent.
     */
    public static ArrayList<NameValuePair> getOrderPost(String productId, UserInfo account)
    {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("programid", productId));
        postParams.add(new BasicNameValuePair("pt", account.getPt()));
        postParams.add(new BasicNameValuePair("device", "true"));
        if (!account.isHasStoredBilling()) {
            postParams.add(new BasicNameValuePair("address1", account.getBillingAddress1()));
            postParams.add(new BasicNameValuePair("address2", account.getBillingAddress2()));
            postParams.add(new BasicNameValuePair("city", account.getCity()));
            postParams.add(new BasicNameValuePair("state", account.getState()));
            postParams.add(new BasicNameValuePair("zip", account.getZipCode()));
            postParams.add(new BasicNameValuePair("country", account.getCountry()));
            postParams.add(new BasicNameValuePair("cardnumber", account.getCardNumber()));
            postParams.add(new BasicNameValuePair("cardexpmonth", String.valueOf(account.getExpMonth())));
            postParams.add(new BasicNameValuePair("cardexpyear", String.valueOf(account.getExpYear())));
            postParams.add(new BasicNameValuePair("cardholder", account.getCardHolderName()));
            postParams.add(new BasicNameValuePair("phone", account.getPhoneNumber()));
        }

        return postParams;
    }

}
