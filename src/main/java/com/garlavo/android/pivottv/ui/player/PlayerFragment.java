/*
 * Fragment that hosts a CommonVideoController and plays the stream described by the VideoParams in
 * its arguments. createInstance packs the flags and params into a Bundle. onViewCreated unpacks
 * them, wires the controller, analytics and take action button, and starts playback if autoplay is
 * set. A receiver registered in onAttach and removed in onDetach releases playback on session
 * timeout or logout. Fullscreen state lives in the controller: onBackPressed leaves it, completion
 * can leave it, and entering it hides the take action button.
 */
package com.garlavo.android.pivottv.ui.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.ui.fragment.BasePivotFragment;
import com.garlavo.android.pivottv.ui.fragment.live.WatchLiveFragmentBase;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.GaaUtil;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.android.tracker.qos.bean.QoSParams;
import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoController;

/**
 * 视频播放
 * PlayerFragment为MediaPlayer入口，提供可复用的视频播放条。
 * 会话超时或登出时停止播放。
 */
public class PlayerFragment extends BasePivotFragment implements PlayerSupporter, WatchLiveFragmentBase.TakeActionRefreshable {
    // 是否在创建的时候立即播放
    private boolean mIsAutoPlay;

    // 是否需要全屏
    private boolean mIsFullscreen;

    // 显示全屏按钮
    private boolean mShowFullScreenBtn;

    // 播放器原始实现
    private CommonVideoController mVideoController;

    // take action 按钮
    private View mTakeActionBtn;

    // take action 按钮最后一次的响应url
    private String mTakeActionUrl;

    /**
     * Deserialized from the arguments in initData. In test mode its URL is replaced with the test
     * stream.
     */
    private VideoParams mVideoParams;

    /**
     * Must be set before onViewCreated for the inline fullscreen buttons to be wired. While it is
     * null, the fullscreen buttons do nothing.
     */
    private OnFullScreenClickedListener mFullscreenListener;

    /**
     * Called after the fragment's own completion handling has run.
     */
    private MediaControl.OnCompletionListener mExternalCompletionListener;

    // 播放器“全屏”按钮监听
    private View.OnClickListener mFullScreenBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFullscreenListener != null) {
                boolean consume = mFullscreenListener.onFullScreenClicked();
                // The listener returns true to take over the click. On false, the controller
                // toggles fullscreen itself.
                if (!consume) mVideoController.toggleFullscreen();
            }

        }
    };

    /**
     * 会话超时或登出时停止播放
     */
    private BroadcastReceiver mSessionTimeoutReceiver;

    /**
     * Everything goes through the argument Bundle, so VideoParams must stay Serializable. initData
     * reads the same keys back.
     */
    public static PlayerFragment createInstance(VideoParams videoParams, boolean autoPlay, boolean fullscreen,
                                                boolean showFullscreenBtn) {
        PlayerFragment playerFragment = new PlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(Extras.key(K.PLAYER.AUTO_PLAY), autoPlay);
        bundle.putBoolean(Extras.key(K.PLAYER.FULLSCREEN), fullscreen);
        bundle.putBoolean(Extras.key(K.PLAYER.SHOW_FULLSCREEN_BTN), showFullscreenBtn);
        bundle.putSerializable(Extras.key(K.PLAYER.VIDEO_PARAMS), videoParams);
        playerFragment.setArguments(bundle);
        return playerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new receiver is created on every attach, and the one registered here is the one
        // unregistered in onDetach.
        mSessionTimeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopVideo();
            }
        };
        // Both actions route to stopVideo, which releases the media.
        IntentFilter intentFilter = new IntentFilter("PreviewAccount.ACTION_SESSION_TIMEOUT");
        intentFilter.addAction("PivotAdobeAccount.ACTION_LOOUT_OUT");
        getActivity().registerReceiver(mSessionTimeoutReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while getActivity() still returns the host activity.
        getActivity().unregisterReceiver(this.mSessionTimeoutReceiver);
        super.onDetach();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_player;
    }

    public boolean isPlaying() {
        // Valid only after onViewCreated has set mVideoController.
        return mVideoController.isPlaying();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first, because initComponent passes mVideoParams and the flags to the
        // controller and analytics. Playback is started only after the controller exists.
        initData();
        initComponent(view);
        initTakeActionView(view);

        // The inline buttons get the click listener only when a fullscreen listener was supplied.
        if (mFullscreenListener != null) {
            View inlineBottom = view.findViewById(R.id.m_full_screen);
            if (inlineBottom != null) {
                inlineBottom.setOnClickListener(mFullScreenBtnListener);
            }

            View inlineExtra = view.findViewById(R.id.m_full_screen_extra);
            if (inlineExtra != null) {
                inlineExtra.setOnClickListener(mFullScreenBtnListener);
            }
        }


        if (mIsAutoPlay) {
            playVideo();
        }
    }

    public void setFullScreenListener(OnFullScreenClickedListener fullScreenListener) {
        mFullscreenListener = fullScreenListener;
    }

    private void initData() {
        mVideoParams = (VideoParams) getArguments().getSerializable(Extras.key(K.PLAYER.VIDEO_PARAMS));
        if (DeviceUtil.isTestMode()) {
            // Changes the VideoParams object held in the arguments, so later reads of the
            // arguments see the test URL too.
            mVideoParams.setVideoUrl(SettingsUtil.getTestStream());
        }

        mIsAutoPlay = getArguments().getBoolean(Extras.key(K.PLAYER.AUTO_PLAY));
        mIsFullscreen = getArguments().getBoolean(Extras.key(K.PLAYER.FULLSCREEN));
        mShowFullScreenBtn = getArguments().getBoolean(Extras.key(K.PLAYER.SHOW_FULLSCREEN_BTN));
    }

    /**
     * 初始化take action按钮
     */
    private void initTakeActionView(View view) {
        mTakeActionBtn = view.findViewById(R.id.videoview_take_action_btn);
        if (mTakeActionBtn != null)
            mTakeActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On phones the button acts on the stored URL: a blank URL hides the button,
                    // otherwise the link opens. On other devices the click goes to the fullscreen
                    // listener whatever the URL is.
                    if (DeviceUtil.isPhone(getResources())) {
                        if (StringUtil.isBlankSpace(mTakeActionUrl)) {
                            hideTakeAction();
                        } else {
                            GaaUtil.trackPageClosed(getActivity());
                            GaaUtil.trackPageViewed(getActivity(), "Watch Live/Take Action");
                            SettingsUtil.openLink(getActivity(), mTakeActionUrl);
                        }
                    } else {
                        GaaUtil.trackPageClosed(getActivity());
                        GaaUtil.trackPageViewed(getActivity(), "Watch Live/Take Action");
                        if (mFullscreenListener != null) {
                            mFullscreenListener.onTakeActionClicked();
                        }
                    }
                }
            });
    }

    private void initComponent(View view) {
        TextView message = (TextView) view.findViewById(R.id.m_message_text);
        if (message != null) {
            message.setText("");
        }

        // 不显示顶部控制条
        VideoController.ControlBar topPanel = (VideoController.ControlBar) view.findViewById(R.id.m_top_bar_panel);
        // The top control bar is turned off for this player.
        topPanel.setSupported(false);

        mVideoController = (CommonVideoController) view.findViewById(R.id.video_controller);

        mVideoController.setMediaAnalytics(new MediaTrackManager(getActivity(), mVideoParams));
        mVideoController.setOnCompletionListener(mVideoCompletionListener);
        mVideoController.setSupportFullScreenControls(mShowFullScreenBtn);
        // Starting fullscreen state comes from the argument flag.
        mVideoController.setFullScreen(mIsFullscreen);
        mVideoController.setOnFullScreenChangedListener(new MediaControl.OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean fullscreen) {
                // Entering fullscreen hides the take action button. Leaving fullscreen does not
                // show it again until refreshTakeAction is called.
                if (fullscreen) refreshTakeAction(false, null);
            }
        });
        mVideoController.setAdvertisementMode(1);
    }

    public void setOnCompletionListener(MediaControl.OnCompletionListener listener) {
        mExternalCompletionListener = listener;
    }

    /**
     * refresh take action
     *
     * @param refresh 是否允许显示take action按钮
     * @param url     为null时使用AssistUtil提供的url
     */
    @Override
    public void refreshTakeAction(boolean refresh, String url) {
        // While destroyed or paused the call is ignored, and the stored URL keeps its old value.
        if (isDestroyed() || isPaused()) return;

        // 全屏下直接屏蔽
        if (!refresh || mVideoController.isFullScreen()) {
            Log.i("AssistUtil-TakeAction", "Show TakeAction Button");
            // This path returns before mTakeActionUrl is updated, so an earlier URL is kept.
            hideTakeAction();
            return;
        }
        Log.i("AssistUtil-TakeAction", "refreshUrl:" + url);

        // 给定url优先
        if (url == null) {
            // Only null falls back to AssistUtil. An empty string is kept, so it hides the button
            // and is stored as the URL.
            url = AssistUtil.getTakeActionUrl();
        }

        if (!StringUtil.isBlankSpace(url)) {
            // refresh
            Log.i("AssistUtil-TakeAction", "Show TakeAction Button");
            showTakeAction();
        } else {
            // hide
            Log.i("AssistUtil-TakeAction", "Hide TakeAction Button");
            hideTakeAction();
        }

        // 记录当前url，供点击时使用
        mTakeActionUrl = url;
    }

    /**
     * 显示take action
     */
    private void showTakeAction() {
        // Visibility is set only when it actually changes; hideTakeAction works the same way with
        // GONE.
        if (mTakeActionBtn != null && mTakeActionBtn.getVisibility() != View.VISIBLE) {
            mTakeActionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放器播放监听
     */
    private MediaControl.OnCompletionListener mVideoCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {

            // 播放完毕，设置不是全屏。
            if (mShowFullScreenBtn && mVideoController.isFullScreen()) {
                mVideoController.setFullScreen(false);
            }

            if (mExternalCompletionListener != null) {
                mExternalCompletionListener.onCompletion();
            }
        }
    };

    /**
     * 隐藏take action
     */
    private void hideTakeAction() {
        if (mTakeActionBtn != null && mTakeActionBtn.getVisibility() != View.GONE) {
            mTakeActionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 播放视频
     */
    @Override
    public void playVideo() {
        MediaRequest request = new MediaRequest(mVideoParams.getVideoUrl(), 1);
        // QoS params are attached to the request under QoSParams.KEY for the tracker.
        request.putParam(QoSParams.KEY, createQosParams());
        mVideoController.openMedia(request);
    }

    /**
     * 创建一个qos参数实体，提供给QoS用
     */
    private QoSParams createQosParams() {
        // Uses the starting fullscreen flag from the arguments, not the controller's current
        // state.
        boolean fullscreen = mIsFullscreen;

        QoSParams.ProgramBuilder builder = new QoSParams.ProgramBuilder(fullscreen, mVideoParams.getVideoUrl(), mVideoParams.isLive());

        // A user id is added only when the preview account is logged in.
        if (PreviewAccount.getInstance().isLogin()) {
            builder.setUserId(PreviewAccount.getInstance().getUserName());
        }
        builder.setProgId(mVideoParams.getProgramId());
        builder.setStreamDescription(mVideoParams.getName());

        return builder.builder();
    }

    @Override
    public VideoParams getVideoParams() {
        return mVideoParams;
    }

    @Override
    public void onDestroy() {
        // Releases the same way stopVideo does. The null check covers a fragment destroyed before
        // its view was created.
        if (mVideoController != null) mVideoController.releaseMedia();
        super.onDestroy();
    }

    /**
     * 停止视频播放并释放
     */
    @Override
    public void stopVideo() {
        if (mVideoController != null) mVideoController.releaseMedia();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pauseVideo() {
        if (mVideoController != null) mVideoController.pauseMedia();
    }

    @Override
    public void resumeVideo() {
        if (mVideoController != null) mVideoController.resumeMedia();
    }

    /**
     * 全屏的时候需要先监听backPressed
     *
     * @return 如果消费了一次backPressed则返回true
     */
    @Override
    public boolean onBackPressed() {
        // A back press is consumed only to leave fullscreen; otherwise the host handles it.
        if (mVideoController != null && mVideoController.isFullScreen()) {
            mVideoController.setFullScreen(false);
            return true;
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * The host supplies this callback. onFullScreenClicked returns true to handle the fullscreen
     * click itself, and onTakeActionClicked is called on non-phone devices.
     */
    public interface OnFullScreenClickedListener {

        boolean onFullScreenClicked();

        void onTakeActionClicked();

    }
}
