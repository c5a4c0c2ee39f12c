/*
 * Turns per-activity start and stop events into application foreground and background events by
 * counting started activities. The first start from zero fires onApplicationForeground, and the
 * stop that returns the count to zero fires onApplicationBackground.
 */
package com.garlavo.android.tracker;

import android.app.Activity;

public abstract class ApplicationUICallbacks implements ApplicationEvents.ActivityLifecycleCallbacksCompat {
    private int mActivityStartedCounter;


    public ApplicationUICallbacks() {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mActivityStartedCounter == 0) {
            onApplicationForeground();
        }
        mActivityStartedCounter++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityStartedCounter--;
        if (mActivityStartedCounter == 0) {
            onApplicationBackground();
        }
    }

    public abstract void onApplicationForeground();

    public abstract void onApplicationBackground();
}
