/*
 * Checks what MainActivity does when it is created after the process died. The first test signs
 * in, opens Schedule and records its texts. It then does what the system does to a stopped screen:
 * pause, save state, stop, and a round trip of the state through a Parcel. After dropping the
 * process, it rebuilds the activity from that state and checks the login, config, custom data and
 * page texts are back. The second test creates the activity with no state, traps the System.exit
 * it causes with a security manager, and finds an alarm set to restart at SplashActivity.
 */
package com.garlavo.android.pivottv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.KilledProcess;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Permission;
import java.util.List;

/**
 * Restore after process death: the main screen comes back from its saved state, with the config,
 * custom data and preview login the process lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestoreTest {

    /**
     * The application context, used to reach the alarm manager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenComesBackFromItsSavedStateAfterProcessDeath() throws Exception {
        AppHost host = AppHost.launchSignedIn();
        MainActivity main = (MainActivity) host.top();
        showPage(host, main, "Schedule");
        List<String> schedule = AppHost.texts(main.findViewById(R.id.main_content));

        // The system saves the stopped screen's state, parcelled, and the process dies.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(main);
        Bundle state = new Bundle();
        instrumentation.callActivityOnSaveInstanceState(main, state);
        instrumentation.callActivityOnStop(main);
        // Writing and reading the bundle through a Parcel proves the saved state survives
        // serialization, as it must across a process death.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // Read with the test's class loader so any classes in the bundle can be found.
        state = parcel.readBundle(getClass().getClassLoader());
        KilledProcess.drop();

        // Rebuilt with the old intent and the parcelled state; setup runs the lifecycle from
        // create to resume.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent())
                .setup(state).get();
        // Runs the main looper's pending tasks, so work the restore posted is done before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started for a result, so the restore did not send the user back through
        // another screen.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(PreviewAccount.getInstance().isLogin());
        // The config value the dead process had loaded is there again.
        assertEquals("http://localhost:18080/solr/select?cat=features",
                ConfigManager.getValue("featuresFeedUrl"));
        assertTrue(CustomData.getCurrentInstance().getEPGs().length > 0);
        showPage(host, again, "Schedule");
        // The rebuilt Schedule page shows the same texts as before the process died.
        assertEquals(schedule, AppHost.texts(again.findViewById(R.id.main_content)));
    }

    /**
     * A screen entered with no saved state in a process that never ran the start schedules the
     * launcher and exits; the exit is refused here (JDK 17 still takes a security manager), so
     * the test's JVM lives on.
     */
    @Test
    public void entryWithNoSavedStateGoesBackThroughTheLauncher() throws Exception {
        KilledProcess.drop();
        SecurityManager keep = System.getSecurityManager();
        // checkPermission allows everything else; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Throwable thrown = null;
        try {
            // create may wrap the SecurityException in other exceptions, so it is caught as any
            // Throwable.
            Robolectric.buildActivity(MainActivity.class).create();
        } catch (Throwable t) {
            thrown = t;
        } finally {
            System.setSecurityManager(keep);
        }
        // Follows causes to the SecurityException. If none is found, thrown ends up null and the
        // next line fails.
        while (thrown != null && !(thrown instanceof SecurityException)) {
            thrown = thrown.getCause();
        }
        // The exit status was 0.
        assertEquals("exit 0", thrown.getMessage());
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's operation is the restart; its saved intent names the activity
        // it will open.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(SplashActivity.class.getName(),
                shadowOf(restart).getSavedIntent().getComponent().getClassName());
    }

    /** Opens the page from the logo's page menu, which lists every tab. */
    private static void showPage(AppHost host, MainActivity main, String tab) {
        // The header's left container opens the page menu.
        main.findViewById(R.id.main_header_view_container_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is looked up by the tag made from its class's simple name.
        PagesMenuFragment menu = (PagesMenuFragment) main.getSupportFragmentManager()
                .findFragmentByTag(PagesMenuFragment.class.getSimpleName());
        ViewGroup items = menu.getView().findViewById(R.id.page_menu_item_container);
        // Five items, one per tab.
        assertEquals(5, items.getChildCount());
        AppHost.findText(items, tab).performClick();
        // Gives the page switch time to finish before the texts are read.
        host.run(500);
    }
}
