/*
 * Tablet share tab with its own layout, which pauses the shared video player while the Twitter
 * login dialog is open and resumes it once that dialog has closed.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.player.PlayerSupporter;

public class ShareFragmentTablet extends ShareFragmentBase{

    private PlayerSupporter mPlayerSupporter;

    public void setPlayerSupporter(PlayerSupporter playerSupporter){
        mPlayerSupporter = playerSupporter;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_share_tablet;
    }

    @Override
    protected void loginTwitter() {
        // The player is optional; without one, login runs as in the base class.
        if (mPlayerSupporter != null){
            mPlayerSupporter.pauseVideo();
        }
        super.loginTwitter();
    }

    @Override
    protected void onHasLoginResult() {
        super.onHasLoginResult();
        if (mPlayerSupporter != null){
            mPlayerSupporter.resumeVideo();
        }
    }
}
