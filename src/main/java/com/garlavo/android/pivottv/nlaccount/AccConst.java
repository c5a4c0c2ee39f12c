/*
 * String constants for the account service: an intent action, request keys, response node names,
 * result codes, backup keys, a header name and user-agent values. AccountParams uses
 * DEVICETYPE_ANDROID as the "devicetype" login value and KEY_TOKEN as the token post key. The
 * class holds no state and no methods.
 */
package com.garlavo.android.pivottv.nlaccount;

/**
 * NL Account Service Constant Definition
 */
public class AccConst
{
    
    //Intent Action
    public static final String ACTION_TIMEOUT = "com.garlavo.android.account.action_timeout";
    
    /**
     * Publish point strings
     */
    //the format of publish point config
    public static final String DEFAULT_PUBLISHPOINT_FORMAT = "xml";
    /**
     * Request parameter names for a publish point call. The request format goes under
     * KEY_PUBLISHPOINT_FORMAT, with DEFAULT_PUBLISHPOINT_FORMAT as its default.
     */
    public static final String KEY_PUBLISHPOINT_ID = "id";
    public static final String KEY_PUBLISHPOINT_TYPE = "type";
    public static final String KEY_PUBLISHPOINT_EVENT = "event";
    public static final String KEY_PUBLISHPOINT_BITRATE = "bitrate";
    public static final String KEY_PUBLISHPOINT_ST = "st";
    public static final String KEY_PUBLISHPOINT_NT = "nt";
    public static final String KEY_PUBLISHPOINT_GT = "gt";
    public static final String KEY_PUBLISHPOINT_DUR = "dur";
    public static final String KEY_PUBLISHPOINT_TOKEN = "token";
    public static final String KEY_PUBLISHPOINT_CALLBACK = "callback";
    public static final String KEY_PUBLISHPOINT_FORMAT = "format";
    //PublishPoint Result Node
    public static final String NODE_DATA = "data";
    /**
     * Element names read from a publish point result, beside NODE_DATA above.
     */
    public static final String NODE_PATH = "path";
    public static final String NODE_ORDERID = "orderid";
    public static final String NODE_TOKEN = "token";
    public static final String NODE_REFRESH = "refresh";

    //The HTTP param key for Android Platform
    public static final String DEVICETYPE_ANDROID = "8";

    // key for sync parameters
    public static final String KEY_TOKEN = "token";

    /**
     * General Strings
     */

    public static final String NODE_CODE = "code";

    //result code
    public static final String CODE_LOGIN_SUCCESS = "loginsuccess";
    /**
     * Codes reporting a successful login, registration, order or subscription.
     */
    public static final String CODE_REGISTERD = "registered";
    public static final String CODE_ORDERED = "ordered";
    public static final String CODE_SUBSCRIBED_SUCCESS = "subscribedsuccess";

    //result code error
    public static final String CODE_UPDATESUCCESS = "updatesuccess";
    /**
     * The first entry, an update success, is grouped here with the login failures that follow it.
     */
    public static final String CODE_ALREADY_EXISTS = "alreadyexists";
    public static final String CODE_LOGIN_DISABLED = "logindisabled";
    public static final String CODE_LOGIN_NOTFOUNDEMAIL = "loginnotfoundnoemail";
    public static final String CODE_LOGIN_LOCKED = "loginlocked";
    public static final String CODE_LOGIN_EXPIRED = "loginexpired";
    public static final String CODE_LOGIN_FAILED = "loginfailed";
    public static final String CODE_LOGIN_NOTFOUND = "loginnotfound";

    /**
     * Codes for connection failures, both in general and for lack of access.
     */
    public static final String CODE_CONNECT_FAILED = "connectfailed";
    public static final String CODE_CONNECT_FAILED_NOACCESS = "connectfailednoaccess";

    /**
     * The code returned after a forgotten-password request is sent.
     */
    public static final String CODE_FORGETSEND = "passwordsent";

    /**
     * Failure codes for payments, billing addresses, cards, orders, existing subscriptions and
     * tokens.
     */
    public static final String CODE_FAILED_PAYMENT = "failedpayment";
    public static final String CODE_FAILED_PRODUCT_REQUIRED = "failedproductrequired";
    public static final String CODE_FAILED_BILLING_ADDRESS_REQUIRED = "failedbillingaddressrequired";
    public static final String CODE_FAILED_BILLING_ADDRESS_STATE = "failedbillingaddressstate";
    public static final String CODE_FAILED_CARD_REQUIRED = "failedcardrequired";
    public static final String CODE_CARD_INVALID = "cardinvalid";
    public static final String  CODE_CARD_EXPIRED = "cardexpired";
    public static final String CODE_FAILED_ORDER = "failedorder";
    public static final String CODE_FAILED_HASSUBSCRIPTION = "failedhassubscription";
    /**
     * This holds the same string as CODE_FAILED_HASSUBSCRIPTION, so either constant matches the
     * same code.
     */
    public static final String CODE_FAILED_HAS_SUBSCRIPTION = "failedhassubscription";
    public static final String CODE_FAILED_TOKEN = "failedtoken";

    /**
     * Codes from session polling, reporting lost access or logout.
     */
    public static final String CODE_SESSIONPOLL_NOACCESS = "noaccess";
    public static final String CODE_LOGOUT = "logout";

    //result data
    //NODE DATA for Check Username/Exist usernames
    public static final String NODE_USERNAME = "userName";
    /**
     * XML element names are case-sensitive, so these camelCase names must match the response
     * exactly, unlike the all-lowercase codes above.
     */
    public static final String NODE_ISLOGGEDIN = "isLoggedIn";
    public static final String NODE_GIVENNAME = "givenName";
    public static final String NODE_MSO = "mso";
    public static final String NODE_ISVIP = "isVIP";
    public static final String NODE_HASSUBSCRIPTION = "hasSubscription";
    public static final String NODE_PREMIUM = "premium";
    public static final String NODE_LIVE = "live";
    public static final String NODE_HASPPV = "hasPPV";
    public static final String NODE_PPVGAMES = "ppvGames";
    public static final String NODE_TEAMPLAYOFFS = "teamPlayoffs";
    public static final String NODE_PREMIUMPKG = "premiumpkg";
    public static final String NODE_TEAMSUB = "teamSub";
    public static final String NODE_CURRENTDATE = "currentDate";
    public static final String NODE_CURRENTTIME = "currentTime";
    public static final String NODE_ORDERTOTAL = "ordertotal";
    public static final String NODE_ORDERTOTALNUMBER = "orderTotalNumber";

    /**
     * Account and backup keys.
     */
    public static final String KEY_ACCOUNT = "account";
    /**
     * The backup keys share the dotted prefix used by ACTION_TIMEOUT. KEY_ACCOUNT has no prefix.
     */
    public static final String KEY_BACKUP_CONFIG = "com.garlavo.android.account.accountconfig";
    public static final String KEY_BACKUP_ISMOBILE = "com.garlavo.android.account.ismobile";
    public static final String KEY_BACKUP_LOGINRESULT = "com.garlavo.android.account.loginresult";

    /**
     * Key for send the geo coord in HTTP header.
     */
    public static final String GEO_COORD_HEADER = "Geo-Coord";

    // user agent for tablet and mobile
    public static final String ANDROID_USERAGENT_TABLET = "Android";
    /**
     * The phone value starts with the tablet value. A check for "Android" alone therefore matches
     * both.
     */
    public static final String ANDROID_USERAGENT_PHONE = "Android Mobile";


}
