/*
 * Runs every inherited ShareJobs test on a landscape tablet screen. It names the device "tablet"
 * and replaces the live-video check so that it watches the player found on the top screen.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import static org.junit.Assert.assertTrue;

import com.garlavo.android.pivottv.R;
import com.garlavo.media.control.MediaControl;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Chat tab jobs on a tablet, where the chat sits beside the live player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ShareTabletTest extends ShareJobs {

    /** The live player pauses while the Twitter sign-in is open and plays again after it. */
    @Override
    protected void assertLiveVideo(boolean playing) {
        // The player is looked up once. The wait then polls its playing state until it matches the
        // expected one, and the assertion fails if the limit of 10000 passes first.
        MediaControl player = host.top().findViewById(R.id.video_controller);
        assertTrue(host.runUntil(() -> player.isPlaying() == playing, 10000));
    }

    @Override
    protected String device() {
        return "tablet";
    }
}
