/*
 * Polls the account session on a background thread: the loop wakes every DELAY milliseconds, and
 * once the poll interval has passed it asks PreviewAccount for a session poll while the account is
 * logged in. A poll that reports logged out unlinks the device, marks the timeout, broadcasts
 * ACTION_SESSION_TIMEOUT and ends the loop through the finished flag.
 */
package com.garlavo.android.pivottv.account;

import android.content.Context;
import android.content.Intent;

import com.garlavo.android.pivottv.nlaccount.projects.bean.SessionpollResult;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Check Session Timeout thread. If the session have been timeout, call
 * doSessionTimeOut().
 */
public class CheckSessionThread extends Thread {
	public static final long DELAY = 100;

	public Context context;

	public boolean finished = false;

	public long nextCheckTime = 0;

	public CheckSessionThread(Context context) {
		this.context = context;

	}

	@Override
	public void run() {
		while (!finished) {
			try {
				Thread.sleep(DELAY);
			} catch (Exception ignore) {
			}

			long now = System.currentTimeMillis();

			// nextCheckTime starts at 0, so the first pass polls at once; with the default of 300
			// seconds the next poll is due at now + 300 × 1000 = 300000 ms.
			if (now >= nextCheckTime) {
				nextCheckTime = ParseUtil.parseInt(
						ConfigManager.getValue("sessionPollInterval"), 300)
						* 1000 + now;

				if (PreviewAccount.getInstance().isLogin()) {
					try {
						SessionpollResult result = PreviewAccount.getInstance()
								.checkSessionpoll();
						if (result != null && !result.isLoggedIn()) {
							sendTimeout(context);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void sendTimeout(Context context) {
		try {
			PreviewAccount.getInstance().unlinkDevice(context);
		} catch (Exception e) {
			// the timeout is reported below either way
		} finally {
			PreviewAccount.getInstance().doSessionTimeOut(context);
			Intent intent = new Intent(PreviewAccount.ACTION_SESSION_TIMEOUT);
			context.sendBroadcast(intent);
			shutdown();
		}
	}

	/**
	 * shut down bgThread.
	 */
	public void shutdown() {
		finished = true;
	}
}
