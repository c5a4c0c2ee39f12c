/*
 * Drives Twitter sign-in, tweeting, searching and sign-out through one shared twitter4j client,
 * and keeps the access token pair in preferences via DateUtil. createInstance must run first so
 * that preferences and string resources are reachable; getInstance then builds the single account
 * from config values. Sign-in is a chain: getAuthtication runs a LOGIN task for a request token
 * and passes its URL to the listener. The web view reports each URL it loads to
 * actionForRequestURL, and a callback carrying oauth_verifier starts an AUTHORISE task that saves
 * the token. Every network call runs in a NetActionTask, which reports back to whichever listener
 * field was set last.
 */
package com.garlavo.android.pivottv.account.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLoginListener;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLogoutListener;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterSearchListener;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterTweetListener;
import com.garlavo.android.pivottv.ui.fragment.popup.TwitterLoginFragment;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 
 * <p>Description: This is a manager for Twitter 4J <p>
 *
 */
public class TwitterAccount {
	
	//query parameters of the callback url
	private static final String S_KEY_IN_RESPONCE_CANCEL = "denied";
	/**
	 * The query parameter that the callback URL carries when the user approves; its value is
	 * needed to exchange the request token.
	 */
	private static final String S_KEY_IN_RESPONCE_VERIFIER = "oauth_verifier";
	
	//preference key
	private static final String PREF_ACCESS_TOKEN_KEY = "TwitterAccount.PREF_ACCESS_TOKEN_KEY";
	/**
	 * Token and secret are saved under separate keys, and isLoginTwitter requires both to be
	 * present.
	 */
	private static final String PREF_ACCESS_TOKEN_SECRET_KEY = "TwitterAccount.PREF_ACCESS_TOKEN_SECRET_KEY";
	private final ConfigHolder mConfig;
	
	
	/**
	 * Set by createInstance; string lookups and broadcasts fail with a null pointer if it was
	 * never called.
	 */
	private static Context sAppContext;
	
	private TwitterLoginFullListener mTwitterLoginListener;
	private TwitterSearchListener mTwitterSearchListener;
	private TwitterTweetListener mTwitterTweetListener;
	private TwitterLogoutListener mTwitterLogoutListener;
	
	/**
	 * State shared between the public calls and the background tasks: the request token comes from
	 * LOGIN and is consumed by AUTHORISE together with mOauthVerifier, while mTweetMsg and mQuery
	 * are read by the next TWEETMESSAGE or SEARCHTWEETS task.
	 */
	private RequestToken mReqToken;
	private AccessToken mAccessToken;
	private Twitter mMainTwitter;
	private String mOauthVerifier;
	private String mTweetMsg;
	private Query mQuery;
	
	private static TwitterAccount sMainAccount;
	
	/**
	 * This must be called before using the Twitter object
	 * @param appContext
	 */
	public static void createInstance(Context appContext) {
		// Rejects null and initialises DateUtil with the same context, so preference reads work
		// after this call.
		if (appContext == null) {
			throw new NullPointerException("App context must not be null !!!");
		}
		sAppContext = appContext;
		DateUtil.init(sAppContext);
	}
	
	/**
	 * Lazily creates the single shared instance; there is no synchronisation, so first use is
	 * expected on one thread.
	 */
	public static TwitterAccount getInstance() {
		if (sMainAccount == null) {
			sMainAccount = new TwitterAccount();
		}
		return sMainAccount;
	}
	
	
	/**
	 * constructor is private, because want single instance
	 */
	private TwitterAccount() {
		// Config must be read before createTwitter, because the builder reads its debug flag and
		// consumer key and secret from mConfig.
		mConfig = createConfig();
		mMainTwitter = createTwitter();
	}
	
	private ConfigHolder createConfig() {
        ConfigHolder config = new ConfigHolder();
        config.twitterDebugEnabled = ParseUtil.parseBoolean(ConfigManager.getValue("twitterDebugEnabled"));
        config.twitterConsumerKey = ConfigManager.getValue("twitterConsumerKey");
        config.twitterConsumerSecret = ConfigManager.getValue("twitterConsumerSecret");
        config.twitterCallbackUrl = ConfigManager.getValue("twitterCallbackUrl");
        return config;
     }
	
	private Twitter createTwitter() {
		TwitterFactory tf = new TwitterFactory(getConfigration());
		return tf.getInstance();
	}
	
	/**
	 * Only the debug flag and consumer credentials go into the configuration; the callback URL is
	 * passed separately when the request token is fetched.
	 */
	private Configuration getConfigration() {
		ConfigurationBuilder cBuilder = new ConfigurationBuilder();
		cBuilder.setDebugEnabled(mConfig.twitterDebugEnabled)
			.setOAuthConsumerKey(mConfig.twitterConsumerKey)
			.setOAuthConsumerSecret(mConfig.twitterConsumerSecret);
		return cBuilder.build();
	}
	
	/**
	 * login listener setter
	 * @param loginListener
	 */
	private void setLoginListener(TwitterLoginFullListener loginListener) {
		mTwitterLoginListener = loginListener;
	}
	
	/**
	 * tweeting listener setter
	 * @param tweetListener
	 */
	private void setTweetListener(TwitterTweetListener tweetListener) {
		mTwitterTweetListener = tweetListener;
	}
	/**
	 * logout listener setter
	 */
	private void setLogoutListener(TwitterLogoutListener logoutListener) {
		mTwitterLogoutListener = logoutListener;
	}
	/**
	 * search listener setter
	 */
	private void setSearchListener(TwitterSearchListener searchListener) {
		mTwitterSearchListener = searchListener;
	}
	
	/**
	 * login twitter action
	 */
	public void login(FragmentManager manager,TwitterLoginListener listener){
		// With a null manager nothing is shown and the listener is never called.
		if(manager != null){
			TwitterLoginFragment.createInstance(listener).show(
					manager, TwitterLoginFragment.class.getSimpleName());
		}
	}
	
	
	/**
	 * search action
	 * @param query
	 * @param searchListener
	 */
	public void searchTweets(Query query, TwitterSearchListener searchListener){
		
		// A null query reports failure and returns without starting a search.
		if (query == null && searchListener != null) {
			// Both the search listener and sAppContext must be available here, which requires
			// createInstance to have been called.
			searchListener.onSearchFailed(sAppContext.getString(R.string.TWITTER_SEARCH_FAILED));
			return;
		}
		setQuery(query);
		setSearchListener(searchListener);
		if (isLoginTwitter()) {
			// Attaches the saved token to the client before the search runs, so a search made
			// right after an app restart is still authenticated.
			initLoginStatus();
			new NetActionTask(NetWorkAction.SEARCHTWEETS).execute();
		}else{
			searchListener.onSearchFailed(sAppContext.getString(R.string.TWITTER_NOT_LOGIN_ERROR));
		}
	}
	
	private void setQuery(Query query){
		mQuery = query;
	}
	
	/**
	 * begin login twitter to require an authorize request
	 * @param loginListener
	 */
	public void getAuthtication(TwitterLoginFullListener loginListener) {
		setLoginListener(loginListener);
		// A fresh client is built, so the request token is fetched on a client with no access
		// token attached.
		mMainTwitter = createTwitter();
		new NetActionTask(NetWorkAction.LOGIN).execute();
	}
	
	
	/**
	 * what to do next login twitter 
	 * @param mReqToken
	 */
	private void gotoWebViewAction(RequestToken mReqToken) {
		// The listener must already be set by getAuthtication; it receives the authentication URL
		// to load in a web view.
		mTwitterLoginListener.onTwitterWebViewAction(mReqToken.getAuthenticationURL());
	}
	
	/**
	 * receive this url to gain the oauth_verifier
	 * @param url
	 * @return true if this url is not the callback url, otherwise false
	 */
	public boolean actionForRequestURL(String url) {
		boolean isContinued = true;
		// Any URL that does not contain the configured callback lets the web view keep loading.
		// For example, the sign-in page returns true, while a URL like
		// "<callback>?oauth_verifier=v" is handled here and returns false.
		if (url.indexOf(mConfig.twitterCallbackUrl) < 0) {
			return isContinued;
		}
		Uri uri = Uri.parse(url);
		// A denied parameter means the user cancelled on the authorisation page; its value is not
		// inspected.
		String denied = uri.getQueryParameter(S_KEY_IN_RESPONCE_CANCEL);
		if (denied == null) {
			mOauthVerifier =  uri.getQueryParameter(S_KEY_IN_RESPONCE_VERIFIER);
			if (mOauthVerifier != null) {
				// If the callback has neither denied nor oauth_verifier, nothing is started but
				// the method still returns false.
				authoriseNewUser(mOauthVerifier);
			}
		}else{
			// action for cancel
			mTwitterLoginListener.onTwitterLoginCancel();
			onTwitterStatsChanged();
		}
		isContinued = false;
		return isContinued;
	}
	private void onTwitterStatsChanged(){
		// Broadcast so other components can refresh their Twitter state after cancel, login
		// failure, authorisation or logout.
		Intent intent=new Intent(Extras.key(K.TWITTER.TWITTER_STATUS_CHANGED));
		sAppContext.sendBroadcast(intent);
	}
	
	/**
	 * invoke logout twitter
	 */
	public void logout(TwitterLogoutListener logoutListener) {

		setLogoutListener(logoutListener);

		// Cookie removal is best effort; any exception is swallowed so the rest of logout still
		// runs.
		try {
	        CookieSyncManager.createInstance(sAppContext);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeSessionCookie();
		} catch (Exception e) {
		}
		
		// A new client with a null token is built and shut down; mAccessToken itself is not
		// cleared here.
		mMainTwitter = createTwitter();
		mMainTwitter.setOAuthAccessToken(null);
		mMainTwitter.shutdown();
		// Wipes the whole preferences file, which removes both token keys so that isLoginTwitter
		// returns false.
		DateUtil.clear();
		// The logout listener is invoked without a null check, so it must be supplied.
		mTwitterLogoutListener.onTwitterLogoutSuccess();
		onTwitterStatsChanged();
	
	}
	/**
	 * tweet messages action
	 * @param msg
	 */
	public void tweetMessage(String msg,TwitterTweetListener tweetMsgListener) {
		setTweetListener(tweetMsgListener);
		if (isLoginTwitter()) {
			// Trimming rejects blank input: "   " trims to an empty string and is reported as
			// empty content without starting a task. msg itself must not be null.
			if (msg.trim().length() < 1) {
				mTwitterTweetListener.onTweetMessageFaild(sAppContext.getString(R.string.TWITTER_TWEET_CONTENT_EMPTY));
			}else{
				mTweetMsg = msg;
				initLoginStatus();
				new NetActionTask(NetWorkAction.TWEETMESSAGE).execute();
			}
		}else{
			mTwitterTweetListener.onTweetMessageFaild(sAppContext.getString(R.string.TWITTER_NOT_LOGIN_ERROR));
		}
	}
	
	private void initLoginStatus(){
		// Reads the stored token only when none is held in memory, for example after a restart;
		// once AUTHORISE has set mAccessToken, this step is skipped.
		if (mAccessToken == null) {
			mAccessToken = new AccessToken(DateUtil.getString(
					PREF_ACCESS_TOKEN_KEY, null), DateUtil.getString(PREF_ACCESS_TOKEN_SECRET_KEY,
					null));
			mMainTwitter.setOAuthAccessToken(mAccessToken);
		}
	}
	
	/**
	 * whether an access token has been saved
	 */
	public boolean isLoginTwitter() {		
		// Checks for the presence of the keys only, not for a valid token.
		return DateUtil.contains(PREF_ACCESS_TOKEN_KEY) && DateUtil.contains(PREF_ACCESS_TOKEN_SECRET_KEY);
	}
	
	/**
	 * verify new user
	 */
	private void authoriseNewUser(String oauthVerifier) {
		// The verifier is not read from the argument; the task uses mOauthVerifier, which
		// actionForRequestURL has just set.
		new NetActionTask(NetWorkAction.AUTHORISE).execute();
	}
	
	
	/**
	 * about the Network request
	 *
	 */
	private class NetActionTask extends AsyncTask<Void, Void, QueryResult>{
		
		/**
		 * Each action creates a new task, so this starts null, and a non-null value after
		 * doInBackground marks failure.
		 */
		private String mErrorStr;
		
		private NetWorkAction mAcID;
		
		public NetActionTask (NetWorkAction ac) {
			mAcID = ac;
		}

		@Override
		protected QueryResult doInBackground(Void... params) {
			// Only SEARCHTWEETS produces a result; the other actions return null and communicate
			// through the shared fields.
			QueryResult searchResult = null;
			switch (mAcID) {
			case LOGIN:				
				try {
					// Runs off the main thread; a failure leaves mReqToken unchanged and records
					// the exception text.
					mReqToken = mMainTwitter.getOAuthRequestToken(mConfig.twitterCallbackUrl);
				} catch (TwitterException e) {
					mErrorStr = e.toString();
				}
				break;
			case AUTHORISE:
				try {
					// Needs mReqToken from an earlier completed LOGIN on the same client, plus the
					// verifier from the callback.
					mAccessToken = mMainTwitter.getOAuthAccessToken(mReqToken,mOauthVerifier);
				} catch (TwitterException e) {
					mErrorStr = e.toString();
				}
				break;
			case TWEETMESSAGE:
				try {
					mMainTwitter.updateStatus(mTweetMsg);
				} catch (TwitterException e) {
					mErrorStr = e.toString();
				}
				break;
			case SEARCHTWEETS:
				try {
					searchResult = mMainTwitter.search(mQuery);
				} catch (TwitterException e) {
					mErrorStr = e.toString();
				}
				break;
			}
			return searchResult;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			// Runs on the main thread after doInBackground and routes the outcome to the listener
			// of the matching action.
			switch (mAcID) {
			case LOGIN:
				if (mErrorStr == null) {
					// If there was no error but the token is still null, no listener is called.
					if (mReqToken != null) {
						gotoWebViewAction(mReqToken);
					}
				}else{
					mTwitterLoginListener.onTwitterLoginFaild(mErrorStr);
					onTwitterStatsChanged();
				}
				break;
			case AUTHORISE:
				if (mErrorStr == null) {
					if (mAccessToken != null) {
						mMainTwitter.setOAuthAccessToken(mAccessToken);
						// The token is set on the client and persisted before success is reported,
						// so a listener that tweets immediately is already logged in.
						saveAccessToken(mAccessToken);
						mTwitterLoginListener.onTwitterLoginSuccess();
					}
				}else{
					mTwitterLoginListener.onTwitterLoginFaild(mErrorStr);
				}
				// The broadcast is sent on both success and failure of authorisation.
				onTwitterStatsChanged();
				break;
			case TWEETMESSAGE:
				if (mErrorStr == null) {
					mTwitterTweetListener.onTweetMessageSuccess();
				}else{
					mTwitterTweetListener.onTweetMessageFaild(mErrorStr);
				}
				break;
			case SEARCHTWEETS:
				if (mErrorStr == null) {
					mTwitterSearchListener.onSearchResult(result);
				}else{
					mTwitterSearchListener.onSearchFailed(mErrorStr);
				}
				break;
			}
		}
		
		
		
		/**
		 * Stores the token and secret as strings; initLoginStatus rebuilds the AccessToken from
		 * these two keys.
		 */
		private void saveAccessToken(AccessToken at) {
	        DateUtil.save(PREF_ACCESS_TOKEN_KEY, at.getToken());
	        DateUtil.save(PREF_ACCESS_TOKEN_SECRET_KEY, at.getTokenSecret());
	    }

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Adds a callback for the authentication URL that the caller must open, so the login flow can
	 * drive a web view.
	 */
	public static interface TwitterLoginFullListener extends TwitterLoginListener {
		void onTwitterWebViewAction(String url);
	}
	
}
