/*
 * Adds session-timeout handling to the account service: a login or token login that leaves the
 * account logged in starts a CheckSessionThread on the application context, and logout stops it.
 * That thread calls back into this singleton to poll, unlink and time out, and an activity can
 * then show a single timeout dialog that leads to the Adobe Pass login screen.
 */
package com.garlavo.android.pivottv.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.nlaccount.projects.base.AccountService;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LoginResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LogoutResult;
import com.garlavo.common.util.DialogHelper;

/**
 * Free Preview Account
 */
public class PreviewAccount extends AccountService {
	public static final String ACTION_SESSION_TIMEOUT = "PreviewAccount.ACTION_SESSION_TIMEOUT";

	private static PreviewAccount sAccountService;

	private CheckSessionThread mSessionChecker;

	private AlertDialog mSessionTimeoutDialog;

	public static PreviewAccount getInstance() {
		if (sAccountService == null) {
			sAccountService = new PreviewAccount();
		}
		return sAccountService;
	}

	/**
	 * Stopping the running checker first means a new login does not leave the previous one
	 * looping; the application context keeps the thread from holding an activity.
	 */
	public void startCheckSessionTimeout(Context context) {
		stopCheckSessionTimeout();
		mSessionChecker = new CheckSessionThread(context.getApplicationContext());
		mSessionChecker.start();
	}

	/**
	 * Only a live thread is shut down and released; shutdown just sets a flag, so the loop ends
	 * after its current sleep or poll rather than at once.
	 */
	public void stopCheckSessionTimeout() {
		if (mSessionChecker != null && mSessionChecker.isAlive()) {
			mSessionChecker.shutdown();
			mSessionChecker = null;
		}
	}
	
	@Override
	public LoginResult login(Context context, String username, String password)
			throws GarlavoAccountException {
		LoginResult lr = super.login(context, username, password);
		// The checker starts only when the base login left the account logged in, so a rejected
		// attempt starts no polling.
		if(isLogin()){
			startCheckSessionTimeout(context.getApplicationContext());
		}
		return lr;
	}
	
	@Override
	public LoginResult loginByToken(Context context)
			throws GarlavoAccountException {
		LoginResult lr = super.loginByToken(context);
		if(isLogin()){
			startCheckSessionTimeout(context.getApplicationContext());
		}
		return lr;
	}
	
	@Override
	public LogoutResult logout(Context context) throws GarlavoAccountException {
		LogoutResult lr = super.logout(context);
		stopCheckSessionTimeout();
		return lr;
	}

	public String getUserName() {
		return getLoginResult() != null ? getLoginResult().getUserName() : null;
	}

	public void showSessiomTimeoutMsg(final Activity activity) {
		// The null check keeps repeated calls from stacking dialogs; only the OK button clears the
		// field, and it then opens the login activity as not coming from splash.
		if (mSessionTimeoutDialog == null) {
			mSessionTimeoutDialog = DialogHelper.showAlertDialog(activity,
					R.string.COMMON_DIALOG_TITLE_ALERT, // title
					R.string.FREE_PREVIEW_LOGIN_MSG_SESSION_TIMEOUT, // message
					false, // not cancelable
					new int[] { R.string.COMMON_DIALOG_BUTTON_OK },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSessionTimeoutDialog = null;
							PivotAdobeAccount.toAdobeLoginActivity(activity,
									false);

						}
					});
		}
	}
}
