/*
 * Resets the application, then reloads its default configuration before super.onCreate, and then
 * runs the package-private hook and the abstract onCreate. Subclasses report their progress
 * through the notify methods, which forward to BaseApplication. notifyInitialized fills in a
 * skipped server-config or custom-data step with null.
 */
package com.garlavo.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.BaseCustomData;

import java.util.HashMap;

public abstract class BaseLauncherActivity extends FragmentActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        getBaseApplication().notifyApplicationLaunched();
        super.onCreate(savedInstanceState);
        // Being package-private, this hook can be overridden only inside this package, as the
        // splash activity does.
        onBeforeCreated();
        onCreate();
    }

    /**
     * This method will be called before the abstract method "onCreate()".
     */
    void onBeforeCreated() {}

    protected abstract void onCreate();

    protected void notifyServerConfigLoaded(HashMap<String, String> params) {
        getBaseApplication().notifyServerConfigLoaded(params);
    }

    protected void notifyCustomDataCreated(BaseCustomData customData) {
        getBaseApplication().notifyCustomDataCreated(customData);
    }

    protected void notifyInitialized() {
        getBaseApplication().notifyInitialized();
    }

    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }
}
