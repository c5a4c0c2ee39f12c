/*
 * Runs every inherited ShareJobs test under Robolectric on a phone-sized screen, and names the
 * device "phone" for the shared jobs through device().
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Chat tab jobs on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharePhoneTest extends ShareJobs {

    @Override
    protected String device() {
        return "phone";
    }
}
