/*
 * Embeds a PlayerFragment in a child container of the subclass layout and shows a cover view over
 * it. The cover is shown, and any current video stopped, when playback completes or a new program
 * is requested. It is hidden once the player is created. play asks VideoUtil to start a program
 * and passes a PlayerPlaySupport callback; when that callback's play runs, a player fragment is
 * built, wired back here for completion and swapped into comp_videos_view. Lifecycle callbacks
 * resume, pause and stop the embedded player, and Back is offered to it first.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.player.PlayerPlaySupport;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.media.control.MediaControl;

public abstract class OnDemandDetailFragmentTabletBase extends BasePivotFragment implements MediaControl.OnCompletionListener {
    
    /**
     * Null until the first PlayerPlaySupportHighLights.play call; each later call replaces it with
     * a new instance.
     */
    private PlayerFragment mVideoFragment;
    private View mVideoFragmentCoverView;
    
    /**
     * Set as soon as playback is requested, before any player exists, and compared in play to
     * avoid restarting the same program.
     */
    private OnDemandSupport mCurrentProgram;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoFragmentCoverView = view.findViewById(R.id.comp_videos_cover_view);
        showVideoCoverView();
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns false while no player has been created, so the host handles Back itself.
        if (mVideoFragment != null) {
            return mVideoFragment.onBackPressed();
        }
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mVideoFragment != null) {
            mVideoFragment.resumeVideo();
        }
    }
    
    @Override
    public void onPause() {
        if (mVideoFragment != null) {
            mVideoFragment.pauseVideo();
        }
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        if (mVideoFragment != null) {
            mVideoFragment.stopVideo();
        }
        super.onDestroy();
    }
    
    @Override
    public void onCompletion() {
        showVideoCoverView();
    }
    
    /**
     * Stopping before showing the cover means the cover never sits over a video that keeps
     * running.
     */
    protected void showVideoCoverView() {
        if (mVideoFragment != null) {
            mVideoFragment.stopVideo();
        }
        if (mVideoFragmentCoverView != null) {
            mVideoFragmentCoverView.setVisibility(View.VISIBLE);
        }
    }
    
    protected void hideVideoCoverView() {
        if (mVideoFragmentCoverView != null) {
            mVideoFragmentCoverView.setVisibility(View.GONE);
        }
    }
    
    protected void play(OnDemandSupport program) {
        // Restarts only when something would change. Tapping the program that is already playing
        // fails all four tests and does nothing. The same program after it has finished (isPlaying
        // false) is requested again.
        if (mCurrentProgram == null || !mCurrentProgram.equals(program) || mVideoFragment == null || !mVideoFragment.isPlaying()) {
            showVideoCoverView();
            VideoUtil.playVideo(getActivity(), getTaskContext(), program.getSequence(), program.isUserAuth(), new PlayerPlaySupportHighLights(),
                VideoUtil.buildVideoRequest(program));
            mCurrentProgram = program;
        }
    }
    
    private class PlayerPlaySupportHighLights implements PlayerPlaySupport {
        
        @Override
        public void play(VideoParams videoParams) {
            hideVideoCoverView();
            mVideoFragment = PlayerFragment.createInstance(videoParams, true, false, true);
            mVideoFragment.setOnCompletionListener(OnDemandDetailFragmentTabletBase.this);
            // If the fragment's view is gone, the new player is still stored in mVideoFragment but
            // not attached. commitAllowingStateLoss lets the swap go ahead after the host state is
            // saved instead of throwing.
            if (OnDemandDetailFragmentTabletBase.this.getView() != null && OnDemandDetailFragmentTabletBase.this.getView().findViewById(R.id.comp_videos_view) != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.comp_videos_view, mVideoFragment).commitAllowingStateLoss();
            }
        }
    }
    
}
