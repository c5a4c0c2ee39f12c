/*
 * Hosts a player fragment in its own screen. It reads VideoParams from the launching intent and
 * builds a PlayerFragment from them. It then places the fragment in the holder view. The result
 * code is set at start. Back simply finishes the activity.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.player.PlayerFragment;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.common.application.extra.Extras;

public class PlayerActivity extends BasePivotActivity {
    /**
     * Request code that callers can use when starting this activity for a result.
     */
    public static final int S_VIDEO_PLAYER_CODE_REQUEST = 123;
    /**
     * Result code this activity reports to its caller whenever it finishes, since it is set in
     * onCreate.
     */
    public static final int S_VIDEO_PLAYER_CODE_RESULT = 456;

    private PlayerFragment mPlayerFragment;
    private VideoParams mVideoParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(S_VIDEO_PLAYER_CODE_RESULT);
        // This must run before initPlayerFragment, because it fills mVideoParams. The value stays
        // null when there is no intent or the extra is missing.
        initVideoRequest();
        initPlayerFragment();
    }

    private void initPlayerFragment() {
        mPlayerFragment = PlayerFragment.createInstance(mVideoParams, true, true, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_fragment_holder,
                mPlayerFragment).commit();
    }

    private void initVideoRequest() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoParams = (VideoParams) intent.getSerializableExtra(Extras.key(K.PLAYER.VIDEO_PARAMS));
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes at once without asking the player fragment to handle back.
        finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.page_player;
    }
}
