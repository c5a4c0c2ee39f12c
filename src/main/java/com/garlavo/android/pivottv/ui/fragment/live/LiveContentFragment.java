/*
 * Hosts the tablet live screen: a PlayerFragment for the live stream plus one child tab that is
 * chosen from config by the page id in the arguments. onViewCreated shows the child tab and
 * creates the player, lowers loud volume once, then validates the stream URL before playback. Only
 * the live tab expands the player to full screen, and every size change refreshes the player's
 * take-action state. Lifecycle callbacks forward pause, resume and stop to the player; onStop also
 * drops a pending validation and its dialog.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PivotValidateUrlManager;
import com.garlavo.android.pivottv.nlaccount.enctypt.ValidateStreamUrlManager;
import com.garlavo.android.pivottv.ui.fragment.BasePivotFragment;
import com.garlavo.android.pivottv.ui.player.FullscreenHelper;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.player.PlayerSupporter;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class LiveContentFragment extends BasePivotFragment implements WatchLiveFragmentBase.TakeActionRefreshable, PlayerSupporter, PlayerFragment.OnFullScreenClickedListener {

    /**
     * The view FullscreenHelper expands; if it is missing, initLiveChannel creates no player.
     */
    private View mPlayerContainer;

    private BaseLiveFragment mCurrentFragment;
    /**
     * Carries the layout state between FullscreenHelper.fullscreen and rollback; it is created
     * before tabTo, which may call changeScreen.
     */
    private FullscreenHelper.FullscreenToken mToken;
    /**
     * Combined with isLiveTab, this decides the take-action flag sent to the player.
     */
    private boolean isBigScreen;
    private PlayerFragment mPlayerFragment;

    private ProgressDialog mVideoDialog;
    private Task<?> mVideoTask;

    /**
     * The field outlives view recreation, so the volume is adjusted at most once per fragment
     * instance.
     */
    private boolean mIsSetVolume;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlayerContainer = view.findViewById(R.id.player_container);
        mToken = new FullscreenHelper.FullscreenToken();
        // tabTo runs before the player exists, so its changeScreen skips the player refresh;
        // playVideo comes last because it needs mPlayerFragment.
        tabTo(getChild());
        initLiveChannel();
        if(!mIsSetVolume){
            setVolume();
            mIsSetVolume=true;
        }
        playVideo();
    }

    private void setVolume(){
        AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // At 6 of 15 the ratio is 0.4 and the volume is left alone; at 10 of 15 it is 0.67, so the
        // volume is set to (int)(15 * 0.3) = 4.
        float percent = 1.0f * currentVolume / maxVolume;
        if(percent<=0.4){

        }else{
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.3), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    @Override
    public boolean onBackPressed(){
       // Only the player can consume back; false lets the host handle it.
       return mPlayerFragment!=null&&mPlayerFragment.onBackPressed();
    }

    private void initLiveChannel(){
        // Without the container and the player slot, no player is made, and every later player
        // call here does nothing.
        if(mPlayerContainer==null||getView()==null||getView().findViewById(R.id.comp_videos_view)==null){
            return;
        }
        mPlayerFragment=PlayerFragment.createInstance(getVideoParams(),false,false,true);
        mPlayerFragment.setFullScreenListener(this);
        // The player goes through getSupportFragmentManager, while the tab child uses
        // getChildFragmentManager.
        getSupportFragmentManager().beginTransaction().replace(R.id.comp_videos_view,mPlayerFragment)
                .commit();
    }

    public VideoParams getVideoParams() {
        // This builds a new params object on every call rather than reading the player's own.
        return VideoUtil.buildVideoRequestLive(DeviceUtil.isPhone(getResources()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlayerFragment!=null){
            mPlayerFragment.resumeVideo();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before super.onPause, and stopped before super.onDestroyView.
        if(mPlayerFragment!=null){
            mPlayerFragment.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        if(mPlayerFragment != null){
            mPlayerFragment.stopVideo();
        }
        super.onDestroyView();
    }

    private BaseLiveFragment getChild() {
        Bundle arguments = getArguments();
        BaseLiveFragment child = null;
        if (arguments != null) {
            Page page = arguments.getParcelable(Extras.key(K.PARAMS.PAGE));
            if( page != null ){
                // The child's class name is read from ConfigManager under "child" for the page id,
                // then created by reflection with the same arguments; the result is null when
                // there are no arguments or no page.
                child = (BaseLiveFragment) ReflectHelper.createFragment(ConfigManager.getValue("child",page.getId()),arguments);
            }
        }
        return child;
    }

    private void loadAD(BaseLiveFragment fragment,View adView){
        AssistUtil.loadAD(getActivity(), adView, fragment.getAdImageUrl(), fragment.getAdLinkUrl());
    }

    public void tabTo(BaseLiveFragment childFragment) {
        if( getView() == null ){
            return;
        }

        // The share tab gets this fragment as its PlayerSupporter so it can drive playback.
        if( childFragment != null && childFragment instanceof ShareFragmentTablet ){
            ((ShareFragmentTablet)childFragment).setPlayerSupporter(this);
        }
        // 如果需要切换导航的时候重新载入，可以修改此处（添加更多不管的判断）；
        if (mCurrentFragment == null || childFragment == null
                || mCurrentFragment.getLabel() != childFragment.getLabel()) {
            // Reaching here means no tab was shown, the new child is null, or its label differs;
            // choosing the same label keeps the existing child.
            if (getView().findViewById(R.id.child_fragment) != null) {
                FragmentTransaction manager = getChildFragmentManager().beginTransaction();
                mCurrentFragment = childFragment;
                manager.replace(R.id.child_fragment, childFragment);
                manager.commit();
            }
            // isLiveTab reads the mCurrentFragment just set; the live child is cast to
            // WatchLiveFragmentTablet, so the configured live class must be that type.
            if(isLiveTab()){
                ((WatchLiveFragmentTablet)childFragment).setTakeActionRefresh(this);
            }
            loadAD(mCurrentFragment, getView().findViewById(R.id.comp_videos_view_live_ad));
            // Switching to the live tab expands the player, and any other tab rolls it back.
            changeScreen(isLiveTab());
        }
    }

    @Override
    public void onStop() {
        if(mVideoDialog != null && mVideoDialog.isShowing()){
            mVideoDialog.dismiss();
        }
        // An unfinished URL validation is destroyed so playback does not start after the screen
        // stops.
        if(mVideoTask!=null && mVideoTask.isTaskRunning()){
            mVideoTask.destroy();
        }
        super.onStop();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public boolean onFullScreenClicked() {
        // Returns true only when it has just expanded the player on the live tab.
        if( isLiveTab() && !isBigScreen ){
            changeScreen(true);
            return true;
        }
        return false;
    }

    @Override
    public void onTakeActionClicked() {
        changeScreen(false);
    }

    private void changeScreen(boolean isBigScreen) {
        this.isBigScreen = isBigScreen;

        if( isBigScreen ){
            // Expanding needs the container, root view and token; rollback restores from the token
            // alone.
            FullscreenHelper.fullscreen(mPlayerContainer, getView(), mToken);
        }else{
            FullscreenHelper.rollback(mToken);
        }
        refreshTakeAction(null);

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_live_content_tablet;
    }

    @Override
    public void refreshTakeAction(boolean b, String url) {
        // The passed boolean is ignored; the flag is recomputed from isBigScreen and the current
        // tab.
        refreshTakeAction(url);
    }

    private void refreshTakeAction(String url){
        if( mPlayerFragment != null ){
            // The flag is true only while the live tab is expanded; after onTakeActionClicked it
            // is false.
            mPlayerFragment.refreshTakeAction(isBigScreen && isLiveTab(),url);
        }
    }

    private boolean isLiveTab(){
       return mCurrentFragment!=null&&BaseLiveFragment.LABEL.LIVE==mCurrentFragment.getLabel();
    }

    @Override
    public void playVideo() {
        if( mPlayerFragment == null ){
            return;
        }

        // A null or blank URL starts nothing, and the fetching dialog appears only when a URL
        // exists.
        String url = getVideoParams()==null?null:getVideoParams().getVideoUrl();
        if( !StringUtil.isBlankSpace(url) ){
            mVideoDialog = VideoUtil.showFethcingVideo(getActivity());
            mVideoTask =  PivotValidateUrlManager.getInstance().validateStreamUrl(getTaskContext(),url, null, new ValidateStreamUrlManager.ValidateUrlListener(){
                @Override
                public void onValidatedUrl(String finalUrl) {
                    // The validated URL replaces the player's own URL before playback; if the
                    // player has no params, nothing plays.
                    if( mPlayerFragment.getVideoParams() != null ){
                        mPlayerFragment.getVideoParams().setVideoUrl(finalUrl);
                        mPlayerFragment.playVideo();
                    }
                }
            },mVideoDialog);
        }
    }



    /**
     * These PlayerSupporter methods just forward to the player and do nothing until
     * initLiveChannel has created it.
     */
    @Override
    public void stopVideo() {
        if(mPlayerFragment != null){
            mPlayerFragment.stopVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if(mPlayerFragment != null){
            mPlayerFragment.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if(mPlayerFragment != null){
            mPlayerFragment.resumeVideo();
        }
    }
}
