/*
 * A settings dialog uses a phone or tablet layout and routes each row tap, by view id, in onClick
 * to one action. The actions are sign-in/out, Twitter sharing, notification removal, the FAQ,
 * privacy and terms links, and the version logo link; most dismiss the dialog first. On phones,
 * notification removal flips the ViewFlipper; on tablets it opens RemoveNotificationHolder, a side
 * dialog that calls back into this fragment through its target fragment. Sign-out logs out the
 * preview account with PreviewLogoutTask, or else the Adobe account. Both paths end in
 * afterLogoutCheck. Window size, gravity and offset depend on the device type and on whether any
 * notifications exist.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterLoginListenerImpl;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterLogoutListener;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.component.AlertProvider;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LogoutResult;
import com.garlavo.android.pivottv.ui.activity.NotificationActivity;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.widget.ToastManager;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.List;

public class SettingsFragment extends BasePivotDialogFragment implements View.OnClickListener {

	private View mHolderLogin;
	private View mHolderSharing;
	private View mHolderFaq;
	private View mHolderPrivacyPolicy;
	private View mHolderTermsOfService;

	private View mVersionContainer;
	private View mRemoveAll;

	private TextView mSharingText;
	private TextView mDeviceId;
	private TextView mVersion;
	private TextView mLogoutAdobe;

	private View mRemoveNotification;
	private View mRemoveList;

	/**
	 * On phones, toRemoveNotification advances this flipper to its next child; the tablet path
	 * does not use it.
	 */
	public ViewFlipper mViewFlipper;
	private TwitterAccount mTwitterAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Twitter singleton is cached here because initView and toSharing both read its login
		// state.
		mTwitterAccount = TwitterAccount.getInstance();
	}

	@Override
	protected int getLayout() {

		// Every view looked up in initView is null-checked before use, so either layout may leave
		// out any row.
		return DeviceUtil.isPhone(getResources()) ? R.layout.fragment_settings : R.layout.fragment_settings_tablet;
	}

	public static SettingsFragment newInstance(boolean isFromLoginPage) {
		SettingsFragment f = new SettingsFragment();
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first, because resetViewValues and setLitener read the fields it
		// assigns.
		initView(view);
		resetViewValues();
		setLitener();
	}

	private void initView(View view) {
		mLogoutAdobe = (TextView) view.findViewById(R.id.fragment_settings_item_login_out_text);
		this.mViewFlipper = (ViewFlipper) view.findViewById(R.id.fragment_settings_view_flipper);
		this.mHolderLogin = view.findViewById(R.id.fragment_settings_item_login);
		this.mRemoveNotification = view.findViewById(R.id.fragment_settings_item_remove_notification);

		if (mRemoveNotification != null) {
			List<EPGs.EPG> notificationList = CustomData.getCurrentInstance().getNotificationList();
			// The removal row is visible only with at least one notification; a null or empty list
			// hides it. setWidthHeight uses the same condition to pick the tablet height.
			mRemoveNotification.setVisibility((notificationList != null && notificationList.size() > 0) ? View.VISIBLE
					: View.GONE);
		}

		this.mHolderSharing = view.findViewById(R.id.fragment_settings_item_sharing);
		this.mSharingText = (TextView) view.findViewById(R.id.fragment_settings_item_sharing_text);
		if (mSharingText != null) {
			// The sharing label is set once, when the view is created; unlike the sign-in label,
			// it is not refreshed in onResume.
			if (mTwitterAccount.isLoginTwitter()) {
				mSharingText.setText(getText(R.string.MENU_SETTINGS_SHARING_LOGOUT));
			} else {
				mSharingText.setText(getText(R.string.MENU_SETTINGS_SHARING_LOGIN));
			}
		}

		this.mHolderFaq = view.findViewById(R.id.fragment_settings_item_faq);
		this.mHolderPrivacyPolicy = view.findViewById(R.id.fragment_settings_item_privacy_policy);
		this.mHolderTermsOfService = view.findViewById(R.id.fragment_settings_item_teams_o_s);
		this.mRemoveAll = view.findViewById(R.id.fragment_settings_remove_notification_all);
		this.mRemoveList = view.findViewById(R.id.fragment_settings_item_remove_notification_list_container);
		this.mVersionContainer = view.findViewById(R.id.fragment_settings_item_garlavo_logo);

		this.mDeviceId = (TextView) view.findViewById(R.id.fragment_settings_item_device_text);
		if (this.mDeviceId != null) {
			// A long press on the device ID sends device info to the configured admin address.
			// Returning true consumes the press, so no click follows.
			this.mDeviceId.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DeviceUtil.sendDeviceInfo(SettingsFragment.this.getActivity(),
							ConfigManager.getValue("adminEmailAddress"), "DEVICE");
					return true;
				}
			});
		}
		this.mVersion = (TextView) view.findViewById(R.id.fragment_settings_item_version_text);
	}

	private void refreshLogoutBtnText() {
		if (mLogoutAdobe != null) {
			// The label reads Sign Out when either the Adobe or the preview account is logged in,
			// and Sign In only when neither is.
			mLogoutAdobe.setText(PivotAdobeAccount.getInstance().isLogin()
					|| PreviewAccount.getInstance().isLogin() ? R.string.MENU_SETTINGS_SIGN_OUT
					: R.string.MENU_SETTINGS_SIGN_IN);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sign-in label is recomputed on every resume, not once at creation, so it follows the
		// current login state.
		refreshLogoutBtnText();
	}

	private void setLitener() {
		// Each listener is attached only to views present in the inflated layout, and all of them
		// go to this fragment's onClick.
		if (this.mHolderLogin != null) {
			this.mHolderLogin.setOnClickListener(this);
		}
		if (this.mRemoveNotification != null) {
			this.mRemoveNotification.setOnClickListener(this);
		}
		if (this.mHolderSharing != null) {
			this.mHolderSharing.setOnClickListener(this);
		}

		if (this.mHolderFaq != null) {
			this.mHolderFaq.setOnClickListener(this);
		}
		if (this.mHolderPrivacyPolicy != null) {
			this.mHolderPrivacyPolicy.setOnClickListener(this);
		}
		if (this.mHolderTermsOfService != null) {
			this.mHolderTermsOfService.setOnClickListener(this);
		}
		if (this.mRemoveAll != null) {
			this.mRemoveAll.setOnClickListener(this);
		}
		if (this.mRemoveList != null) {
			this.mRemoveList.setOnClickListener(this);
		}
		if (this.mVersionContainer != null) {
			this.mVersionContainer.setOnClickListener(this);
		}
	}

	private void resetViewValues() {
		if (this.mDeviceId != null) {
			this.mDeviceId.setText(this.getDeviceId());
		}
		if (this.mVersion != null) {
			this.mVersion.setText(this.getVersion());
		}
	}

	private CharSequence getDeviceId() {
		// This is a plain string concatenation, so a null config value shows as the text "null"
		// after the prefix.
		return this.getString(R.string.MENU_SETTINGS_DEVICE_ID) + ConfigManager.getValue("deviceId");
	}

	private String getVersion() {
		String v = "";
		// Any failure, such as a missing package entry, is swallowed and leaves v as an empty
		// string, so the version row shows no text.
		try {
			v = this.getString(R.string.MENU_SETTINGS_VERSION)
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (Exception exp) {
		}
		return v;
	}

	@Override
	protected void setWidthHeight(Window window) {
		if (DeviceUtil.isPhone(getResources())) {
			// On phones, the dialog fills the activity content view minus the header. For example,
			// content of 1080x1920 with a 168 px header gives 1080x1752.
			int withActivity = getActivity().getWindow().findViewById(android.R.id.content).getWidth();
			int heightActivity = getActivity().getWindow().findViewById(android.R.id.content).getHeight();
			window.setLayout(withActivity, heightActivity - getHeaderViewHeight());
		} else {
			int withActivity = getResources().getDimensionPixelSize(R.dimen.fragment_settings_fram_width);
			boolean hideRemoveNotification = true;
			// The tablet height picks one of two dimensions on the same notification check
			// initView uses, so the window matches whether the removal row is shown.
			if (CustomData.getCurrentInstance().getNotificationList() != null
					&& CustomData.getCurrentInstance().getNotificationList().size() > 0) {
				hideRemoveNotification = false;
			}

			int heightActivity = hideRemoveNotification ? getResources().getDimensionPixelSize(
					R.dimen.fragment_settings_fram_rejust_height) : getResources().getDimensionPixelSize(
					R.dimen.fragment_settings_fram_height);
			window.setLayout(withActivity, heightActivity);
		}

	}

	@Override
	protected void setGravity(Window window) {
		if (!DeviceUtil.isPhone(getResources())) {
			// On tablets, the panel anchors to the top-right corner; on phones, the base class
			// decides.
			window.setGravity(Gravity.TOP | Gravity.RIGHT);
		} else {
			super.setGravity(window);
		}

	}

	@Override
	protected void setAttributes(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// The x offset is 10 px from the anchored edge on tablets and 0 on phones; y always starts
		// below the header.
		int v = 10;
		if (DeviceUtil.isPhone(getResources())) {
			v = 0;
		}
		lp.x = v;
		lp.y = getHeaderViewHeight();
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Taps from views whose id matches no case are ignored.
		switch (v.getId()) {
		case R.id.fragment_settings_remove_notification_all:
			toRemovedAll();
			break;
		case R.id.fragment_settings_item_remove_notification_list_container:
			toListOfShows();
			break;

		case R.id.fragment_settings_item_login:
			toSignInOut();
			break;
		case R.id.fragment_settings_item_remove_notification:
			this.toRemoveNotification();
			break;
		case R.id.fragment_settings_item_sharing:
			toSharing();
			break;

		case R.id.fragment_settings_item_faq:
			toFaq();
			break;
		case R.id.fragment_settings_item_privacy_policy:
			toPrivacyPolicy();
			break;
		case R.id.fragment_settings_item_teams_o_s:
			toTermsOfService();
			break;
		case R.id.fragment_settings_item_garlavo_logo:
			toVersion();
			break;
		}
	}

	private void toVersion() {
		// The dialog is dismissed before the link opens, as in the other link rows.
		dismiss();
		openBrower(ConfigManager.getValue("garlavoUrl"));
	}

	private void toSharing() {
		dismiss();
		// This acts as a toggle: it logs out when logged in, otherwise it starts the Twitter login
		// flow through the fragment manager.
		if (mTwitterAccount.isLoginTwitter()) {
			mTwitterAccount.logout(new TwitterLogoutListener() {
				@Override
				public void onTwitterLogoutSuccess() {
					// The logout broadcast lets other components react to the Twitter logout.
					getActivity().sendBroadcast(new Intent("ShareFragmentBase.S_TWITTER_LOGOUT_ACTION"));
					ToastManager.show(getString(R.string.TWITTER_LOGOUT_SUCCESS), 0);
				}
			});
		} else {
			mTwitterAccount.login(getFragmentManager(), new TwitterLoginListenerImpl(getActivity()));
		}
	}

	private void toRemovedAll() {
		dismiss();
		List<EPGs.EPG> list = CustomData.getCurrentInstance().getNotificationList();
		if (list != null && list.size() > 0) {
			// The loop always deletes element 0 and repeats while the size is above 0. It ends
			// only because each AlertProvider.delete removes that entry from this same list. For
			// example, a list of 3 programs takes 3 deletions.
			while (list.size() > 0) {
				AlertProvider.delete(getActivity(), list.get(0).getProgramId());
			}
			// The toast appears only when there was at least one notification to delete.
			ToastManager.show(getText(R.string.NOTIFICATION_REGISTER_ALERT_ALL_REMOVED),
					Toast.LENGTH_SHORT);
		}
	}

	private void toListOfShows() {
		dismiss();
		Intent intent = new Intent(getActivity(), NotificationActivity.class);
		startActivity(intent);
	}

	private void toTermsOfService() {
		dismiss();
		openBrower(ConfigManager.getValue("tos"));
	}

	private void toPrivacyPolicy() {
		dismiss();
		openBrower(ConfigManager.getValue("privacy"));
	}

	private void toFaq() {
		dismiss();
		openBrower(ConfigManager.getValue("faq"));
	}

	private void toRemoveNotification() {
		// Phones switch panels within this dialog. Tablets highlight the row and open a separate
		// side dialog.
		if (DeviceUtil.isPhone(getResources()))
			mViewFlipper.showNext();
		else {
			mRemoveNotification.setBackgroundColor(getResources().getColor(R.color.search_inner_page_bg));
			RemoveNotificationHolder holder = new RemoveNotificationHolder();
			// Setting this fragment as the target lets the holder cast getTargetFragment back to
			// SettingsFragment and call toRemovedAll and dismiss on it.
			holder.setTargetFragment(this, 0);
			showDialogFragment(holder, RemoveNotificationHolder.class.getSimpleName());
		}
	}

	private void toSignInOut() {
		// The preview account logout is checked first. The Adobe branch shows the progress dialog
		// before checking login, so if Adobe is not logged in, that progress dialog is dismissed
		// and the login check runs.
		if (PreviewAccount.getInstance().isLogin()) {
			// The preview logout runs as a task with its own progress dialog; its callbacks also
			// end in afterLogoutCheck.
			new PreviewLogoutTask(getTaskContext()).execute();
		} else {
			// The progress dialog is final so the anonymous Adobe callback can dismiss it on
			// either outcome.
			final DialogFragment progress = LoadingDialog.newInstance(getString(R.string.WAIT_LOGIN_OUT));
			progress.show(getFragmentManager(), "sign_out");
			PivotAdobeAccount account = PivotAdobeAccount.getInstance();
			if (account.isLogin()) {
				account.logout(new AdobeListenerLogout() {
					@Override
					public void onFailed(AdobeFailedSupporter.AdobeError error) {
						progress.dismiss();
						ToastManager.show(getString(R.string.LOGOUT_FAILED), 1);
						// Both outcomes end in afterLogoutCheck, which decides from the current
						// login state rather than from the callback's result.
						afterLogoutCheck();
					}

					@Override
					public void onSuccess() {
						progress.dismiss();
						ToastManager.show(getString(R.string.LOGOUT_SUCCESS), 1);
						afterLogoutCheck();
					}
				});
			} else {
				progress.dismiss();
				afterLogoutCheck();
			}
		}
	}

	protected void afterLogoutCheck() {
		// The dialog is always dismissed. The logout broadcast and the Adobe login screen follow
		// only when neither the Adobe nor the preview account remains logged in.
		dismiss();
		if (!PivotAdobeAccount.getInstance().isLogin() && !PreviewAccount.getInstance().isLogin()) {
			getActivity().sendBroadcast(new Intent("PivotAdobeAccount.ACTION_LOOUT_OUT"));
			PivotAdobeAccount.toAdobeLoginActivity(getActivity(), false);
		}
	}

	private void openBrower(String url) {
		// All four link rows open their configured URL through SettingsUtil.
		SettingsUtil.openLink(getActivity(), url);
	}

	/**
	 * Side dialog of the tablet panel. Its target fragment is the SettingsFragment that opened it,
	 * whose methods its actions call.
	 */
	public static class RemoveNotificationHolder extends BasePivotDialogFragment implements View.OnClickListener {
		/**
		 * These fields use the same view ids as the parent's tablet rows, so the parent's removal
		 * actions are offered again inside this dialog's own layout.
		 */
		private View mRemoveAll;
		private View mRemoveList;

		@Override
		protected int getLayout() {

			return R.layout.comp_settings_remove_notification_tablet;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			this.initView(view);
			this.setLitener();
		}

		@Override
		protected void setWidthHeight(Window window) {
			// The side dialog takes the same width as the tablet settings panel.
			int withActivity = getResources().getDimensionPixelSize(R.dimen.fragment_settings_fram_width);
			int heightActivity = getResources().getDimensionPixelSize(
					R.dimen.fragment_settings_remove_notification_fram_height);

			window.setLayout(withActivity, heightActivity);

		}

		@Override
		protected void setAttributes(Window window) {
			WindowManager.LayoutParams lp = window.getAttributes();

			// Both windows anchor top-right, so an x offset of one panel width moves this one
			// beside the settings panel. It sits a fixed 96 px lower than the header height.
			lp.x = getResources().getDimensionPixelSize(R.dimen.fragment_settings_fram_width);
			lp.y = getHeaderViewHeight() + 96;
			window.setAttributes(lp);
		}

		@Override
		protected void setGravity(Window window) {
			window.setGravity(Gravity.TOP | Gravity.RIGHT);
		}

		private void setLitener() {

			if (this.mRemoveAll != null) {
				this.mRemoveAll.setOnClickListener(this);
			}
			if (this.mRemoveList != null) {
				this.mRemoveList.setOnClickListener(this);
			}
		}

		private void initView(View view) {
			this.mRemoveAll = view.findViewById(R.id.fragment_settings_remove_notification_all);
			this.mRemoveList = view.findViewById(R.id.fragment_settings_item_remove_notification_list_container);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_settings_remove_notification_all:
				// This dialog closes first; the parent's toRemovedAll then closes the parent and
				// deletes every notification.
				dismiss();
				((SettingsFragment) getTargetFragment()).toRemovedAll();
				break;
			case R.id.fragment_settings_item_remove_notification_list_container:
				this.toRemoveList();
				break;
			}
		}

		private void toRemoveList() {
			// The holder and the settings panel both close before the full notification list
			// dialog is shown.
			dismiss();
			((SettingsFragment) getTargetFragment()).dismiss();
			showDialogFragment(new RemoveNotificationTablet(), RemoveNotificationTablet.class.getSimpleName());
		}

		@Override
		protected String getPageName() {
			return null;
		}

	}

	@Override
	protected String getPageName() {
		// The settings screen reports "Settings" as its page name, while the holder and the list
		// dialog return null.
		return "Settings";
	}

	/**
	 * The task is an inner class, so it can use the fragment's getString, getActivity,
	 * getFragmentManager and afterLogoutCheck.
	 */
	private class PreviewLogoutTask extends Task<LogoutResult> {
		/**
		 * The progress dialog is created with the task, so each execute has its own instance.
		 */
		private final DialogFragment progress = LoadingDialog.newInstance(getString(R.string.WAIT_LOGIN_OUT));

		private PreviewLogoutTask(TaskContext taskContext) {
			super(taskContext);
		}

		@Override
		protected boolean onPreExecute(boolean refreshing) {
			// The progress dialog is shown before the background logout starts.
			this.progress.show(getFragmentManager(), "sign_out");

			return true;
		}

		@Override
		protected LogoutResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
			LogoutResult result = null;
			try {
				// A GarlavoAccountException is printed and not rethrown, so in that case result
				// stays null.
				result = PreviewAccount.getInstance().logout(getActivity());
			} catch (GarlavoAccountException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onError(TaskError error, boolean refreshing) {
			// The error path closes the progress dialog, runs afterLogoutCheck and then shows the
			// failure toast.
			this.progress.dismiss();
			afterLogoutCheck();
			ToastManager.show(getString(R.string.LOGOUT_FAILED), 1);
		}

		@Override
		protected void onPostExecute(LogoutResult result, boolean refreshing) {
			// The success path mirrors the error path with a success toast; afterLogoutCheck
			// decides from the login state, not from result.
			this.progress.dismiss();
			afterLogoutCheck();
			ToastManager.show(getString(R.string.LOGOUT_SUCCESS), 1);
		}
	}
}
