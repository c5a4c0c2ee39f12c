/*
 * Resolves a stream sequence to a playable URL and then starts playback. onPreExecute shows a
 * non-cancelable fetching dialog. doInBackground reads the configured publishPointUrl with the
 * sequence passed as a parameter, parses a Stream from it and takes its publish point URL.
 * onPostExecute sends a non-blank URL to the stream-URL validator, whose success callback
 * dismisses the dialog and plays. Errors and blank results dismiss the dialog and show an alert,
 * except in test mode. Playback goes to the PlayerPlaySupport when one was given; otherwise the
 * player activity is started for a result.
 */
package com.garlavo.android.pivottv.ui.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PivotValidateUrlManager;
import com.garlavo.android.pivottv.bean.Stream;
import com.garlavo.android.pivottv.nlaccount.enctypt.ValidateStreamUrlManager;
import com.garlavo.android.pivottv.ui.activity.PlayerActivity;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class VideoStreamTask extends Task<String> {

    private Activity mActivity;
    private String mSequence;
    private ProgressDialog mLoadingView;
    /**
     * Reset at the start of each doInBackground and read by onError.
     */
    private boolean mIs400Error;
    private VideoParams mVideoParams;
    private PlayerPlaySupport mSupporter;
    private TaskContext mTaskContext;

    public VideoStreamTask(Activity activity, TaskContext taskContext, PlayerPlaySupport supporter, String sequence, VideoParams params) {
        super(taskContext);
        mTaskContext = taskContext;
        mSupporter = supporter;
        mActivity = activity;
        mSequence = sequence;
        mVideoParams = params;
    }

    @Override
    protected boolean onPreExecute(boolean forceReload) {
        toggleLoading(true);
        return true;
    }

    /**
     * Creates and shows a new fetching dialog on each call and keeps it in mLoadingView so the
     * later callbacks can dismiss it; the dialog is null when the activity is null.
     */
    private void toggleLoading(boolean isShow) {
        mLoadingView = VideoUtil.showFethcingVideo(mActivity);
    }

    @Override
    protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
        String result = null;
        mIs400Error = false;
        // When the config has no URL, no request is made and the result stays null.
        String url = getUrl();
        if (url != null) {
            Stream stream = CommonParser.<Stream>parse(url, new Stream());
            if (stream != null) {
                // Resources are passed so the Stream can choose its publish point URL.
                result = stream.getPublishPointUrl(mActivity.getResources());
            }
        }
        return result;
    }

    private String getUrl() {
        return ConfigManager.getValue("publishPointUrl", null, new String[][]{{"sequence", mSequence}});
    }

    @Override
    protected void onError(TaskError code, boolean forceReload) {
        // The default message covers every case except a connection error, which gets the network
        // message.
        String errorMessage = mActivity.getString(R.string.VIDEO_ERR_DEFAULT);
        if (mIs400Error) {
            errorMessage = mActivity.getString(R.string.VIDEO_ERR_DEFAULT);
        } else if (code == TaskError.CONNECTION_ERROR) {
            errorMessage = mActivity.getString(R.string.VIDEO_ERR_NETWORK);
        }
        showError(errorMessage);
    }

    private void showError(String errorMessage) {
        // The isShowing check avoids dismissing a dialog twice; the null check covers a null
        // activity.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
        // In test mode no message dialog is shown. Only the loading dialog is dismissed.
        if (DeviceUtil.isTestMode()) {
            return;
        }
        DialogHelper.showMessageDialog(mActivity, mActivity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), errorMessage,
                mActivity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
    }

    @Override
    protected void onPostExecute(String url, boolean forceReload) {
        if (!StringUtil.isBlankSpace(url)) {
            checkEnctypt(url);
        } else {
            if (mLoadingView != null && mLoadingView.isShowing()) {
                mLoadingView.dismiss();
            }
            showError(mActivity.getString(R.string.VIDEO_ERR_DEFAULT));
        }
    }

    /**
     * The fetching dialog stays up during validation. Only the validated-URL callback is handled
     * here, and that callback is what dismisses it.
     */
    private void checkEnctypt(String url) {
        PivotValidateUrlManager.getInstance().validateStreamUrl(mTaskContext,
                url, new ValidateStreamUrlManager.ValidateUrlListener() {

                    @Override
                    public void onValidatedUrl(String url) {
                        if (null != mLoadingView && mLoadingView.isShowing()) {
                            mLoadingView.dismiss();
                        }
                        // Plays the URL returned by the validator, not the one passed in.
                        play(url);
                    }
                });
    }

    private void play(String url) {
        // With no params, new ones are built from the URL. setVideoUrl then sets the validated URL
        // in both cases, so any URL already in the given params is replaced.
        if (mVideoParams == null) {
            mVideoParams = new VideoParams(url);
        }
        mVideoParams.setVideoUrl(url);
        // A supporter lets the caller handle playback in place of launching PlayerActivity.
        if (mSupporter == null) {
            play(mVideoParams);
        } else {
            mSupporter.play(mVideoParams);
        }
    }

    private void play(VideoParams params) {
        // start the player activity with the video params
        Intent intent = new Intent(mActivity, PlayerActivity.class);
        intent.putExtra(Extras.key(K.PLAYER.VIDEO_PARAMS), params);
        // This request code is what the activity's onActivityResult receives when the player
        // returns.
        mActivity.startActivityForResult(intent, PlayerActivity.S_VIDEO_PLAYER_CODE_REQUEST);
    }

}
