/*
 * Plain holder for the Twitter debug flag, consumer credentials and callback URL.
 */
package com.garlavo.android.pivottv.account.twitter;

class ConfigHolder {
	boolean twitterDebugEnabled;
	String twitterConsumerKey;
	String twitterConsumerSecret;
	String twitterCallbackUrl;
}
