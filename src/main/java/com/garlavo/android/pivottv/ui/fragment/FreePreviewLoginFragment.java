/*
 * Shows a login form for a preview account, plus a forgot-password mode that reuses the same
 * layout by swapping which widgets are visible. Buttons and keyboard actions first validate the
 * input locally. Only then do they start a background task, which calls the PreviewAccount
 * singleton off the UI thread and shows a loading dialog while it runs. A successful login saves
 * the user name, sets result 9100 on the host activity and finishes it. Back press first leaves
 * forgot-password mode.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.nlaccount.projects.bean.ForgotPasswordResult;
import com.garlavo.android.pivottv.nlaccount.projects.bean.LoginResult;
import com.garlavo.android.pivottv.ui.fragment.popup.LoadingDialog;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DialogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login fragment
 */
public class FreePreviewLoginFragment extends BasePivotFragment implements View.OnClickListener {

    private TextView mTitle;
    private EditText mUserName;
    private EditText mUserNameForForgotPassword;
    private EditText mPassword;
    private ImageView mCloseBtn;
    private View mForgotPasswordBtn;
    private View mForgotPasswordSendBtn;
    private View mLoginBtnsHolder;
    private View mLoginBtn;

    /**
     * Every widget is looked up from the fragment's view and wired here. Only the close button is
     * null-checked, so each other id must exist in both the phone and tablet layouts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        mCloseBtn = (ImageView) view.findViewById(R.id.fragment_adobe_pass_close_btn);
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(this);
        }

        mTitle = (TextView) view.findViewById(R.id.text_title);
        mUserName = (EditText) view.findViewById(R.id.editor_username);
        mUserName.setOnEditorActionListener(mUserNameActionListener);
        mUserNameForForgotPassword = (EditText) view.findViewById(R.id.editor_username_for_forgot_password);
        mUserNameForForgotPassword.setOnEditorActionListener(mUserNameForForgotPasswordActionListener);

        mPassword = (EditText) view.findViewById(R.id.editor_password);
        mPassword.setOnEditorActionListener(mPasswordActionListener);

        mForgotPasswordBtn = view.findViewById(R.id.btn_forgot_password);
        mForgotPasswordBtn.setOnClickListener(this);
        mForgotPasswordSendBtn = view.findViewById(R.id.btn_forgot_password_send);
        mForgotPasswordSendBtn.setOnClickListener(this);
        mLoginBtnsHolder = view.findViewById(R.id.login_btns_holder);
        mLoginBtn = view.findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);

        // Pre-fills the login field with the name saved after the last successful login in
        // PreviewLoginTask.onPostExecute.
        String savedUserName = SettingsUtil.getPreviewAccountUserName(getActivity());
        if (savedUserName != null) {
            mUserName.setText(savedUserName);
        }
    }

    /**
     * Hides the login field, password and login buttons and shows a separate user-name field and
     * the send button. The send button's visibility is the mode flag that isInForgotPasswordtab
     * reads.
     */
    private void showForgotPassword() {
        mTitle.setText(R.string.FREE_PREVIEW_FORGOT_PASSWORD_TITLE);
        mUserName.setVisibility(View.GONE);
        mUserNameForForgotPassword.setVisibility(View.VISIBLE);
        mPassword.setVisibility(View.GONE);
        mLoginBtnsHolder.setVisibility(View.GONE);
        mForgotPasswordSendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The exact inverse of showForgotPassword. Text typed into the forgot-password field stays in
     * that field and is not copied to the login field.
     */
    private void showLogin() {
        mTitle.setText(R.string.FREE_PREVIEW_LOGIN_TITLE);
        mUserName.setVisibility(View.VISIBLE);
        mUserNameForForgotPassword.setVisibility(View.GONE);
        mPassword.setVisibility(View.VISIBLE);
        mLoginBtnsHolder.setVisibility(View.VISIBLE);
        mForgotPasswordSendBtn.setVisibility(View.GONE);
    }

    /**
     * The mode is not stored in a field; it is inferred from the send button being VISIBLE, so
     * anything that shows or hides that button also changes what back press does.
     */
    private boolean isInForgotPasswordtab() {
        return mForgotPasswordSendBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_forgot_password:
                showForgotPassword();
                break;
            case R.id.btn_forgot_password_send:
                sendPassword();
                break;
            case R.id.fragment_adobe_pass_close_btn:
                close();
                break;
        }
    }

    /**
     * When the text is not a valid email, this sets an inline error and starts nothing. Otherwise
     * it starts a PreviewForgotPasswordTask with the text read on the first line.
     */
    private void sendPassword() {
        String username = mUserNameForForgotPassword.getText().toString();
        if (!checkEmail(mUserNameForForgotPassword.getText().toString())) {
            mUserNameForForgotPassword.setError(getResources().getText(R.string.FREE_PREVIEW_LOGIN_MSG_ERROR_USERNAME_NOT_VALID));
        } else {
            new PreviewForgotPasswordTask(getTaskContext(), username).execute();
        }
    }

    /**
     * Returning true consumes the press. In forgot-password mode back only returns to the login
     * form; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isInForgotPasswordtab()) {
            showLogin();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        return DeviceUtil.isPhone(getResources()) ? R.layout.fragment_free_preview_login :
                R.layout.fragment_free_preview_login_tablet;
    }

    /**
     * checkLogin sets its own inline error, so a failed check ends here. The untrimmed password is
     * sent even though checkPassword judges the trimmed one.
     */
    private void login() {
        String username = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        if (checkLogin(mUserName, mPassword)) {
            new PreviewLoginTask(getTaskContext(), username, password).execute();
        }
    }

    private boolean checkEmail(String username) {
        boolean result = false;
        if (username == null) {
            result = false;
        } else {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Matcher matcher = pattern.matcher(username);

            result = matcher.matches();
        }
        return result;
    }

    /**
     * Length is measured after trimming. "  abc  " has 7 characters but trims to 3 and fails,
     * "abcdef" passes, and null fails.
     */
    private boolean checkPassword(String password) {
        boolean result = false;
        if (password != null && password.trim().length() >= 6) {
            result = true;
        }
        return result;
    }

    /**
     * The email is checked first and the method stops on failure, so at most one field shows an
     * error per attempt. It returns true only when both checks pass.
     */
    private boolean checkLogin(EditText username, EditText password) {
        boolean result = false;
        if (!checkEmail(username.getText().toString())) {
            username.setError(getResources().getText(R.string.FREE_PREVIEW_LOGIN_MSG_ERROR_USERNAME_NOT_VALID));
        } else if (!checkPassword(password.getText().toString())) {
            password.setError(getResources().getText(R.string.FREE_PREVIEW_LOGIN_MSG_ERROR_PASSWORD_NOT_VALID));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Finishes the host activity without setting a result.
     */
    private void close() {
        getActivity().finish();
    }

    @Override
    protected String getPageName() {
        return "FreePreview";
    }

    /**
     * The keyboard's Next action moves focus to the password field. Returning false leaves the
     * action unconsumed, so the editor's default handling also runs.
     */
    private TextView.OnEditorActionListener mUserNameActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_NEXT == actionId) {
                mPassword.requestFocus();
            }
            return false;
        }
    };


    /**
     * The keyboard's Go action on this field submits just like the send button.
     */
    private TextView.OnEditorActionListener mUserNameForForgotPasswordActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_GO == actionId) {
                sendPassword();
            }
            return false;
        }
    };

    /**
     * The keyboard's Go action on the password field submits just like the login button.
     */
    private TextView.OnEditorActionListener mPasswordActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_GO == actionId) {
                login();
            }
            return false;
        }
    };

    /**
     * Matches the server code exactly and case-sensitively. Null or any unlisted code falls
     * through to the generic login-failed text.
     */
    private String selectMessage(String code) {
        if ("loginlocked".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINLOCKED);
        } else if ("connectfailednoaccess".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_CONNECTFAILEDNOACCESS);
        } else if ("connectfailed".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_CONNECTFAILED);
        } else if ("loginnotfound".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUND);
        } else if ("loginnotfoundnoemail".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUNDNOEMAIL);
        } else if ("loginexpired".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINEXPIRED);
        } else if ("logindisabled".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINDISABLED);
        } else if ("failedhassubscription".equals(code)) {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_FAILEDHASSUBSCRIPTION);
        } else {
            return getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);
        }
    }

    /**
     * The loading dialog is built in the constructor, shown in onPreExecute, and dismissed first
     * thing in both onError and onPostExecute.
     */
    private class PreviewForgotPasswordTask extends Task<ForgotPasswordResult> {
        private final String username;
        private DialogFragment progress;

        private PreviewForgotPasswordTask(TaskContext taskContext, String username) {
            super(taskContext);
            this.username = username;
            this.progress = LoadingDialog.newInstance(getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_MSG_SENDING));
        }

        @Override
        protected boolean onPreExecute(boolean cancel2Start) {
            progress.show(getFragmentManager(), "free_preview_forgot_password");
            return true;
        }

        @Override
        protected ForgotPasswordResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            try {
                return PreviewAccount.getInstance().forgotPassword(username);
            } catch (GarlavoAccountException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onError(TaskError taskError, boolean cancel2Start) {
            progress.dismiss();
            String message = getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_MSG_DEFAULT_ERROR);
            if (TaskError.CONNECTION_ERROR == taskError) {
                message = getString(R.string.COMMON_APP_OFF_LINE_ERROR);
            }
            DialogHelper.showMessageDialog(getActivity(), getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                    message, getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
        }

        @Override
        protected void onPostExecute(ForgotPasswordResult forgotPasswordResult, boolean cancel2Start) {
            progress.dismiss();
            String code = forgotPasswordResult == null ? null : forgotPasswordResult.getCode();
            if ("passwordsent".equalsIgnoreCase(code)) {
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                        getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_MSG_SNET), getString(R.string.COMMON_DIALOG_BUTTON_OK), new Runnable() {
                    @Override
                    public void run() {
                        showLogin();
                    }
                });
            } else {
                String message = "loginnotfound".equals(code) ? getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINNOTFOUND_FORGOT_PASSWORD) :
                        getString(R.string.FREE_PREVIEW_FORGOT_PASSWORD_MSG_DEFAULT_ERROR);
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                        message, getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
            }
        }
    }

    /**
     * Logs in with the credentials captured at construction; it handles its dialog the same way as
     * the reset task.
     */
    private class PreviewLoginTask extends Task<LoginResult> {
        private final String username;
        private final String password;
        private DialogFragment progress;

        private PreviewLoginTask(TaskContext taskContext, String username, String password) {
            super(taskContext);
            this.username = username;
            this.password = password;
            this.progress = LoadingDialog.newInstance(getString(R.string.WAIT_LOGIN_IN));
        }

        @Override
        protected boolean onPreExecute(boolean cancel2Start) {
            progress.show(getFragmentManager(), "free_preview");
            return true;
        }

        @Override
        protected LoginResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            try {
                // As in the reset task, an account exception becomes a null result for
                // onPostExecute.
                return PreviewAccount.getInstance().login(getActivity(), username, password);
            } catch (GarlavoAccountException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onError(TaskError taskError, boolean cancel2Start) {
            progress.dismiss();
            String message = getString(R.string.FREE_PREVIEW_LOGIN_MSG_LOGINFAILED);
            if (TaskError.CONNECTION_ERROR == taskError) {
                message = getString(R.string.COMMON_APP_OFF_LINE_ERROR);
            }
            DialogHelper.showMessageDialog(getActivity(), getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                    message, getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
        }

        @Override
        protected void onPostExecute(LoginResult loginResult, boolean cancel2Start) {
            progress.dismiss();
            if (PreviewAccount.getInstance().isLogin()) {
                SettingsUtil.savePreviewAccountUsername(getActivity(), username);
                getActivity().setResult(9100);
                getActivity().finish();

            } else {
                String code = loginResult == null ? null : loginResult.getCode();
                DialogHelper.showMessageDialog(getActivity(), getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                        selectMessage(code), getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
            }
        }
    }

}
