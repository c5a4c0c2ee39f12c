/*
 * Live-watch screen that embeds a PlayerFragment in the comp_videos_view container and ties its
 * playback to this fragment's lifecycle. After the view is created it adds the player, lowers loud
 * media volume the first time the class runs this, and starts playback through an asynchronous
 * stream-URL validation. Pause, resume, stop and back presses are passed on to the player.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PivotValidateUrlManager;
import com.garlavo.android.pivottv.nlaccount.enctypt.ValidateStreamUrlManager;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;

public class WatchLiveFragment extends WatchLiveFragmentBase {

    private PlayerFragment mPlayerFragment;

    /**
     * Static, so the volume cap is applied only once while the class stays loaded, not on each new
     * view.
     */
    private static boolean mIsSetVolume = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLiveChannel();
        if (!mIsSetVolume) {
            setVolume();
            mIsSetVolume = true;
        }
        playVideo();
    }

    private void setVolume() {
        AudioManager mgr = (AudioManager) getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        int curVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example with a maximum of 15 and a current level of 10: the share is 0.67, above 0.4, so
        // the volume is set to (int) 4.5 = 4; at 6 or below (0.4 or less) nothing changes.
        int wantVolume = (int) (0.3 * maxVolume);
        float percent = curVolume * 1.0f / maxVolume;
        if (percent <= 0.4) {
            // do nothing
        } else {
            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, wantVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    protected PlayerFragment getPlayerFragment(){
        return mPlayerFragment;
    }

    @Override
    public boolean onBackPressed(){
        return mPlayerFragment != null && mPlayerFragment.onBackPressed();
    }

    private void initLiveChannel() {
        // Layouts without the player container get no player, and every player call below is then
        // skipped.
        if (getView() == null || getView().findViewById(R.id.comp_videos_view) == null) {
            return;
        }
        mPlayerFragment = PlayerFragment.createInstance(getVideoParams(), false, false, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.comp_videos_view, mPlayerFragment)
                .commit();
    }

    public void playVideo() {
        if (mPlayerFragment != null && getVideoParams() != null) {
            // The stream URL is validated first; the player plays only after the callback returns
            // a non-blank URL, which replaces the URL in the player's own params, and a blank
            // result leaves playback unstarted.
            PivotValidateUrlManager.getInstance().validateStreamUrl(getTaskContext(), getVideoParams().getVideoUrl(), null, new ValidateStreamUrlManager.ValidateUrlListener() {
                @Override
                public void onValidatedUrl(String validateUrl) {
                    if (!StringUtil.isBlankSpace(validateUrl)){
                        mPlayerFragment.getVideoParams().setVideoUrl(validateUrl);
                        mPlayerFragment.playVideo();
                    }
                }
            },VideoUtil.showFethcingVideo(getActivity()));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerFragment != null) {
            mPlayerFragment.resumeVideo();
        }
    }

    @Override
    public void onPause() {
        // Paused before super.onPause so the player stops while this fragment is still in its
        // resumed state.
        if (mPlayerFragment != null) {
            mPlayerFragment.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mPlayerFragment != null) {
            mPlayerFragment.stopVideo();
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_watch_live;
    }

    @Override
    protected void refreshTakeActionData(String url) {
        // The player fragment is the TakeActionRefreshable here, so take-action updates go
        // straight to the player overlay.
        TakeActionRefreshable refreshCallback = getPlayerFragment();
        if (refreshCallback != null){
            refreshCallback.refreshTakeAction(true, url);
        }
    }

    protected VideoParams getVideoParams(){
        // Builds new live params on each call, choosing phone or tablet settings from the device
        // resources.
        VideoParams videoParams = VideoUtil.buildVideoRequestLive(DeviceUtil.isPhone(getResources()));
        return videoParams;
    }
}
