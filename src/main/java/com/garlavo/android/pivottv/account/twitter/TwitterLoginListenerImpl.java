/*
 * Default login listener that shows a short toast for success, failure and cancel, and ignores the
 * fragment being dismissed. Each toast is skipped when no context was given.
 */
package com.garlavo.android.pivottv.account.twitter;

import android.content.Context;
import android.widget.Toast;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLoginListener;
import com.garlavo.common.widget.ToastManager;

/**
 * 
 * <p>Description:this Class is a common solution for {@link TwitterLoginListener}<p>
 *
 */
public class TwitterLoginListenerImpl implements TwitterLoginListener{

	/**
	 * Used only to resolve the toast strings; it may be null, in which case every callback does
	 * nothing.
	 */
	private Context mContext;
	
	public TwitterLoginListenerImpl(Context context) {
		this.mContext = context;
	}
	
	@Override
	public void onTwitterLoginSuccess() {
		if (mContext != null) {
			ToastManager.show(mContext.getString(R.string.TWITTER_LOGIN_SUCCESS), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onTwitterLoginFaild(String errorCode) {
		if (mContext != null) {
			ToastManager.show(mContext.getString(R.string.TWITTER_LOGIN_FAILED), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onTwitterLoginCancel() {
		if (mContext != null) {
			ToastManager.show(mContext.getString(R.string.TWITTER_LOGIN_CANCELED), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onLoginFragmentDismiss() {
	
	}
}
