/*
 * The four network operations a NetActionTask can run in the background.
 */
package com.garlavo.android.pivottv.account.twitter;

enum NetWorkAction {
	LOGIN,
	AUTHORISE,
	TWEETMESSAGE,
	SEARCHTWEETS,
}
