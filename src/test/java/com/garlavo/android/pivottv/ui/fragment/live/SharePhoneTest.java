package com.garlavo.android.pivottv.ui.fragment.live;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Chat tab jobs on a phone, where the tab is picked in the logo menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharePhoneTest extends ShareJobs {

    @Override
    protected void openChat() {
        host.click(R.id.main_header_view_container_left);
        FragmentActivity activity = (FragmentActivity) host.top();
        host.runUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(PagesMenuFragment.class.getSimpleName()) != null, 10000);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PagesMenuFragment.class.getSimpleName());
        host.runUntil(() -> menu.getView() != null, 10000);
        View chat = menu.getView().findViewById("chat".hashCode());
        chat.performClick();
        host.run(200);
    }

    @Override
    protected String device() {
        return "phone";
    }
}
