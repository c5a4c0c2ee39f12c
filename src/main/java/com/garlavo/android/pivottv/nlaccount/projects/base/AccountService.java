/*
 * Account client that runs login, token login, logout, device unlink, username checks,
 * registration, orders, subscriptions, billing lookup, session polling and password reset against
 * a server. Most actions build a URL and POST pairs through the getter methods below, which
 * delegate to AccountParams, send them through the inherited getServerResponse, and wrap a
 * non-null AccountResponse in a typed result, returning null when the server gives nothing. One
 * shared instance holds the latest LoginResult, which isLogin reads and which backup and
 * restoreIfNeeded carry through a Bundle. Login and token login set it; a session timeout or a
 * successful logout clears it. The overloads that take a URL and pairs let callers send their own
 * request through the same handling.
 */
package com.garlavo.android.pivottv.nlaccount.projects.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.pivottv.nlaccount.AccountParams;
import com.garlavo.android.pivottv.nlaccount.common.BaseAccountService;
import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;
import com.garlavo.android.pivottv.nlaccount.common.bean.BillingInfo;
import com.garlavo.android.pivottv.nlaccount.common.bean.PublishPoint;
import com.garlavo.android.pivottv.nlaccount.common.bean.UserInfo;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.nlaccount.projects.bean.CheckUsernameResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.ForgotPasswordResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LoginResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LogoutResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.OrderResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.RegisterResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.SessionpollResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.SubscriptionResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.UnlinkResult;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountService extends BaseAccountService {

    /**
     * Created on the first getInstance call and dropped by destroyAccountService; the next
     * getInstance then builds a fresh instance with no login state.
     */
    private static AccountService sAccountService;

    public static AccountService getInstance() {
        if (sAccountService == null) {
            sAccountService = new AccountService();
        }
        return sAccountService;
    }

    /**
     * Only later getInstance calls see a new object; references callers already hold keep their
     * old state.
     */
    public static void destroyAccountService() {
        sAccountService = null;
    }

    /**
     * Last parsed login response from login or loginByToken, kept even when its code is not a
     * success. Null before any login, after a session timeout and after a logout that returns code
     * "logout".
     */
    private LoginResult mLoginResult;

    /**
     * backup all data for recovery if necessary
     */
    @Override
    public void backup(Bundle save) {
        // The base state is saved first. The login result is written only when present, so a
        // restore without it reads null from the Bundle.
        super.backup(save);
        if (mLoginResult != null) {
            save.putParcelable("com.garlavo.android.account.loginresult", mLoginResult);
        }
    }

    /**
     * restore all data from backup data, null will not work
     */
    @Override
    public void restoreIfNeeded(Context context, Bundle restore) {
        // mInitialized comes from the base class, so a restore only runs on an uninitialized
        // instance with a bundle, and a live login is never overwritten. The key must match the
        // one used in backup.
        if (!mInitialized && restore != null) {
            super.restoreIfNeeded(context, restore);
            mLoginResult = restore.getParcelable("com.garlavo.android.account.loginresult");
        }
    }

    public boolean isLogin() {
        // A stored result whose code is anything other than "loginsuccess", such as a failed
        // login, still reports false.
        return mLoginResult != null && "loginsuccess".equals(mLoginResult.getCode());
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    @Override
    public void doSessionTimeOut(Context context) {
        super.doSessionTimeOut(context);
        // Cleared after the base timeout handling, so isLogin turns false from here on.
        mLoginResult = null;
    }

    /**
     * Passes the configured publish point URL to the base implementation along with the publish
     * point.
     */
    public String fetchStreamsUrl(PublishPoint pp) throws GarlavoAccountException {
        String url = getPublishPointUrl();
        return super.fetchStreamsUrl(url, pp);
    }

    public boolean isSessionPollTimeOut(Context context) throws GarlavoAccountException {
        // checkSessionpoll returns null when the server gives no response, and that case counts as
        // no timeout.
        SessionpollResult sr = checkSessionpoll();
        return isSessionPollTimeOut(context, sr);
    }

    /**
     * Trace: sr null gives false; sr.isLoggedIn() true gives false; false runs doSessionTimeOut,
     * which drops mLoginResult, and returns true.
     */
    private boolean isSessionPollTimeOut(Context context, SessionpollResult sr) {
        boolean timeout = false;
        if (sr != null) {
            if (!sr.isLoggedIn()) {
                doSessionTimeOut(context);
                timeout = true;
            }
        }
        return timeout;
    }

    /**
     * 会话保持检查
     *
     * @return 返回session信息, 服务器无响应时返回null
     */
    public SessionpollResult checkSessionpoll() throws GarlavoAccountException {
        SessionpollResult result = null;
        // The poll sends no POST pairs, only the session poll URL.
        String url = getSessionPollUrl();
        AccountResponse ar = getServerResponse(url, null);
        if (ar != null) {
            result = new SessionpollResult(ar);
        }
        return result;
    }

    /**
     * 忘记密码
     */
    public ForgotPasswordResult forgotPassword(String username) throws GarlavoAccountException {
        ForgotPasswordResult result = null;
        String url = getForgotPasswordUrl();
        // A single pair keyed "username" is built here directly instead of through an
        // AccountParams builder.
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>(1);
        post.add(new BasicNameValuePair("username", username));
        // No response gives null. Network or server errors surface as GarlavoAccountException.
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new ForgotPasswordResult(ar);
        }
        return result;
    }

    /**
     * 利用用户名和密码进行登陆，
     *
     * @param username 用户名
     * @param password 密码
     * @return 返回登陆结果
     * @throws GarlavoAccountException 如果网络问题
     *                                 如果服务器内部异常抛出异常
     */
    public LoginResult login(Context context, String username, String password) throws GarlavoAccountException {
        String url = getLoginUrl();
        // The device ID read through the context is sent along with the credentials.
        ArrayList<NameValuePair> post = getLoginPost(username, password, getDeviceId(context));
        return login(context, url, post);
    }

    public LoginResult login(Context context, String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        LoginResult result = null;
        // Cookies are cleared with clearCookies(true) before sending, so the login request carries
        // none of the earlier session cookies.
        HttpDataService.clearCookies(true);
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            // Any non-null response replaces mLoginResult, even a failed one, so a failed login
            // also makes isLogin false. A null response leaves the previous result in place.
            mLoginResult = new LoginResult(ar);
            String code = mLoginResult.getCode();
            String token = mLoginResult.getToken();
            // The token is saved only for code "loginsuccess" with a non-empty token. A success
            // without a token leaves the stored token unchanged.
            if ("loginsuccess".equals(code) && !TextUtils.isEmpty(token)) {
                setAccToken(context, token);
            }
            result = mLoginResult;
        }
        return result;
    }

    /**
     * 利用token直接验证
     *
     * @return 如果当前没有token, 将返回null
     * @throws GarlavoAccountException 如果网络问题
     *                                 如果服务器内部异常抛出异常
     */
    public LoginResult loginByToken(Context context) throws GarlavoAccountException {
        LoginResult result = null;
        String token = getAccToken(context);
        // With no stored token, no request is sent and null comes back.
        if (!TextUtils.isEmpty(token)) {
            String url = getLoginUrl();
            ArrayList<NameValuePair> post = getLoginByTokenPost(token);
            result = loginByToken(context, url, post);
        }
        return result;
    }

    /**
     * Unlike password login, this clears no cookies and saves no new token; it only checks the
     * stored one.
     */
    public LoginResult loginByToken(Context context, String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        LoginResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            mLoginResult = new LoginResult(ar);
            String code = mLoginResult.getCode();
            // Any code other than "loginsuccess" deletes the stored token, so the next
            // loginByToken(context) returns null without a request. mLoginResult is still replaced
            // by the failed result.
            if (!"loginsuccess".equals(code))
                deleteToken(context);
            result = mLoginResult;
        }
        return result;
    }

    /**
     * Runs logoutOlder, which unlinks the device and then logs out.
     */
    @Deprecated
    public UnlinkResult deviceUnlink(Context context) throws GarlavoAccountException {
        return logoutOlder(context);
    }

    /**
     * 利用AccountService 中的Token，进行设备注销操作
     *
     * @param context Context, 必需, 用来获得 Device ID
     */
    public UnlinkResult unlinkDevice(Context context) throws GarlavoAccountException {
        String url = getDeviceUnlinkUrl();
        // The token and device ID are read on every call, so the request uses whatever token is
        // stored at that moment.
        ArrayList<NameValuePair> post = getDeviceUnlinkPost(getAccToken(context), getDeviceId(context));
        return unlinkDevice(url, post);
    }

    /**
     * Only wraps the response. The token, cookies and login state are left unchanged.
     */
    public UnlinkResult unlinkDevice(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        UnlinkResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new UnlinkResult(ar);
        }
        return result;
    }

    @Deprecated
    private UnlinkResult logoutOlder(Context context) throws GarlavoAccountException {
        // Trace: the unlink result is returned only if the logout that follows answers with code
        // "logout". A null response or any other code gives null even when the unlink succeeded.
        // Unlink runs first while the token is still stored.
        UnlinkResult result = unlinkDevice(context);
        AccountResponse ar = getServerResponse(getLogoutUrl(), getLogoutPost(getAccToken(context), getDeviceId(context)));
        if (ar != null) {
            LogoutResult lr = new LogoutResult(ar);
            if (TextUtils.equals(lr.getCode(), "logout")) {
                deleteToken(context);
                // This path calls clearCookies() with no argument, while logout passes true.
                HttpDataService.clearCookies();
                mLoginResult = null;
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 退出登陆，操作成功后将清空会员登陆信息和cookies，如果返回null被认为登陆
     * 此处需要注意，所有涉及到 logout 后调用需要进行 null 验证
     *
     * @param context Context, 必需, 用来获得 Device ID
     */
    public LogoutResult logout(Context context) throws GarlavoAccountException {
        String url = getLogoutUrl();
        // The pairs are built here, before the overload runs its unlink, so they carry the token
        // stored at this point.
        ArrayList<NameValuePair> post = getLogoutPost(getAccToken(context), getDeviceId(context));
        return logout(context, url, post);
    }

    public LogoutResult logout(Context context, String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        // The unlink runs first with the stored token, and its result, even null, is ignored. An
        // exception from it propagates and stops the logout request.
        unlinkDevice(context);
        LogoutResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new LogoutResult(ar);
            // Only code "logout" clears the token, cookies and login result. Other codes return
            // the result with the login state intact.
            if (TextUtils.equals(result.getCode(), "logout")) {
                deleteToken(context);
                HttpDataService.clearCookies(true);
                mLoginResult = null;
            }
        }
        return result;
    }

    /**
     * 检查会员的名字是否可用
     *
     * @param username 用户名
     */
    public CheckUsernameResult checkUsername(final String username) throws GarlavoAccountException {
        String url = getCheckUsernameUrl();
        ArrayList<NameValuePair> post = getCheckUsernamePost(username);
        return checkUsername(url, post);
    }

    /**
     * Wraps the server reply for the given pairs; the login state is untouched.
     */
    public CheckUsernameResult checkUsername(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        CheckUsernameResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new CheckUsernameResult(ar);
        }
        return result;
    }

    /**
     * 注册接口
     *
     * @param userInfo 账户注册信息
     * @return 返回注册结果, 服务器无响应时返回null
     * @throws GarlavoAccountException 如果服务器内部异常或者网络问题抛出异常
     */
    public RegisterResult register(final UserInfo userInfo) throws GarlavoAccountException {
        // Registration and subscription post to the same charge and register URL and differ only
        // in their pairs.
        String url = getChargeRegisterUrl();
        // No Context is available here, so getDeviceId receives null.
        ArrayList<NameValuePair> post = getRegisterPost(getDeviceId(null), userInfo);
        return register(url, post);
    }

    public RegisterResult register(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        RegisterResult result = null;
        // Cookies are cleared before registering, as in password login.
        HttpDataService.clearCookies(true);
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new RegisterResult(ar);
        }
        return result;
    }

    /**
     * 订购
     *
     * @param programId 购买内容的产品ID
     * @param userInfo  用户信息
     * @return 返回订购结果, 服务器无响应时返回null
     * @throws GarlavoAccountException 如果服务器内部异常或者网络问题抛出异常
     */
    public OrderResult order(final String programId, final UserInfo userInfo) throws GarlavoAccountException {
        String url = getOrderUrl();
        // The product ID and user info go into the pairs through getOrderPost.
        ArrayList<NameValuePair> post = getOrderPost(programId, userInfo);
        return order(url, post);
    }

    public OrderResult order(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        OrderResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new OrderResult(ar);
        }
        return result;
    }

    public SubscriptionResult subscription(final String productId, final UserInfo userInfo) throws GarlavoAccountException {
        // Same URL as register; the subscription pairs set this request apart.
        String url = getChargeRegisterUrl();
        ArrayList<NameValuePair> post = getSubscriptionPost(productId, userInfo);
        return subscription(url, post);
    }

    public SubscriptionResult subscription(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        SubscriptionResult result = null;
        AccountResponse ar = getServerResponse(url, post);
        if (ar != null) {
            result = new SubscriptionResult(ar);
        }
        return result;
    }

    /**
     * 获得会员订购信息
     *
     * @throws GarlavoAccountException 如果服务器内部异常或者网络问题抛出异常
     */
    public BillingInfo getBillingInfo() throws GarlavoAccountException {
        String url = getCheckBillingUrl();
        return getBillingInfo(url);
    }

    public BillingInfo getBillingInfo(String url) throws GarlavoAccountException {
        BillingInfo result = null;
        // BillingInfo bypasses getServerResponse. It always fetches from the network and parses
        // the raw string into a new BillingInfo. Any failure, including a parse failure, is
        // rethrown wrapped in GarlavoAccountException.
        try {
            // A new instance is created first so the parser fills it, and the parser's return
            // value then replaces it.
            result = new BillingInfo();
            HttpDataTask task = HttpDataTask.obtain(url);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            String data = HttpDataService.getRemoteData(task);
            result = CommonParser.parseFromString(data, result);
        } catch (final Exception e) {
            throw new GarlavoAccountException(e);
        }
        return result;
    }


    /**
     * Each URL getter delegates to AccountParams and is protected, so a subclass can override it
     * to send a request elsewhere.
     */
    protected String getCheckBillingUrl() {
        return AccountParams.getCheckBillingUrl();
    }

    protected String getChargeRegisterUrl() {
        return AccountParams.getChargeRegisterUrl();
    }

    protected String getCheckUsernameUrl() {
        return AccountParams.getCheckUsernameUrl();
    }

    protected String getSessionPollUrl() {
        return AccountParams.getSessionPollUrl();
    }

    protected String getLoginUrl() {
        return AccountParams.getLoginUrl();
    }

    protected String getPublishPointUrl() {
        return AccountParams.getPublishPointUrl();
    }

    protected String getLogoutUrl() {
        return AccountParams.getLogoutUrl();
    }

    protected String getDeviceUnlinkUrl() {
        return AccountParams.getDeviceUnlinkUrl();
    }

    /**
     * Returns the same charge and register URL as getChargeRegisterUrl.
     */
    protected String getRegisterUrl() {
        return AccountParams.getChargeRegisterUrl();
    }

    protected String getOrderUrl() {
        return AccountParams.getOrderUrl();
    }

    protected String getForgotPasswordUrl() {
        return AccountParams.getForgotPasswordUrl();
    }

    /**
     * This subscription builder is protected, while the other pair builders below are public.
     */
    protected ArrayList<NameValuePair> getSubscriptionPost(String productId, UserInfo account) {
        return AccountParams.getSubscriptionPost(productId, account);
    }

    /**
     * The public pair builders let callers prepare pairs for the overloads that take a URL and
     * pairs.
     */
    public ArrayList<NameValuePair> getLoginPost(String username, String password, String deviceId) {
        return AccountParams.getLoginPost(username, password, deviceId);
    }

    public ArrayList<NameValuePair> getLoginByTokenPost(String token) {
        return AccountParams.getLoginByTokenPost(token);
    }

    public ArrayList<NameValuePair> getLogoutPost(String token, String deviceId) {
        return AccountParams.getLogoutPost(token, deviceId);
    }

    public ArrayList<NameValuePair> getDeviceUnlinkPost(String token, String deviceId) {
        return AccountParams.getDeviceUnlinkPost(token, deviceId);
    }

    public ArrayList<NameValuePair> getCheckUsernamePost(String username) {
        return AccountParams.getCheckUsernamePost(username);
    }

    public ArrayList<NameValuePair> getRegisterPost(String deviceId, UserInfo userInfo) {
        return AccountParams.getRegisterPost(deviceId, userInfo);
    }

    public ArrayList<NameValuePair> getOrderPost(String productId, UserInfo account) {
        return AccountParams.getOrderPost(productId, account);
    }
}
