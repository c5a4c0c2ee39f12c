/*
 * Launches the whole app through AppHost under a phone or a tablet resource configuration and lets
 * it run. It then prints the top activity's class and every text in its window, and saves a
 * screenshot under target for that device.
 */
package com.garlavo.android.pivottv;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would and shows where it gets to:
 * mvn -B -q test -Dtest='AppStart#phone' (or '#tablet').
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String device) throws Exception {
        AppHost host = AppHost.launch();
        // The condition is never true, so the wait uses its whole 10000 ms budget and the app goes
        // wherever its start leads.
        host.runUntil(() -> false, 10000);
        Activity top = host.top();
        View window = top.getWindow().getDecorView();
        System.out.println("Reached " + top.getClass().getSimpleName() + " (" + device + ")");
        for (String text : AppHost.texts(window)) {
            System.out.println("  " + text);
        }
        // The device name is part of the file name, so phone and tablet runs keep separate
        // screenshots.
        String path = "target/start-" + device + ".png";
        AppHost.screenshot(window, path);
        System.out.println("Screenshot " + path);
    }
}
