package com.garlavo.framework.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.cookie.CookieDispatcher;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.widget.ToastManager;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application base that sets up shared services and tracks launch state. It can rebuild its config
 * and custom data from a saved Bundle after the process was killed.
 */
public abstract class BaseApplication extends Application {

    private static final long RESTART_MILLISECOND = 1000L;

    private static final String DEFAULT_CONFIG = "config.xml";

    protected static final int IMAGE_TYPE_THEMED = 1;
    /**
     * Image type ids passed to the stub and error image hooks: themed 1, temporary 2, persistent
     * 3.
     */
    protected static final int IMAGE_TYPE_TEMPORARY = IMAGE_TYPE_THEMED + 1;
    protected static final int IMAGE_TYPE_PERSISTENT = IMAGE_TYPE_TEMPORARY + 1;
    /**
     * Static so BaseCustomData.getCurrentInstance() can reach it without an application reference.
     */
    private static BaseCustomData sCustomData;
    private ContainerConfigParser mTempConfigParser;
    private ImageFetcherConfiguration.Builder mBuilder;
    private boolean mServerConfigLoaded;
    private boolean mCustomDataCreated;
    private boolean mInitialized;
    private Class<?> mLauncherClass;

    @Override
    public void onCreate() {
        super.onCreate();
        ToastManager.initToastManager(this);
        Extras.initialize(getPackageName());
        // Logging starts enabled; onServerConfigLoaded() re-initializes it with the configured
        // "logging" flag.
        Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this), true);
        HttpDataService.initialize(this);
        HttpDataService.setCookieDispatcher(getCookieDispatcher());
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", DeviceUtil.getNLUserAgent(this, getAppName()));
        HttpDataService.setHttpHeaders(headers);
        initHttpDataService();
        reset();
    }

    @Override
    public void onTerminate() {
        reset();
        super.onTerminate();
    }

    /**
     * Get the application name.
     * @return The name used for logging and the User-Agent header
     */
    protected abstract String getAppName();

    /**
     * Get the configuration that is loaded when the application is launched.
     * @return The default configuration
     */
    protected String getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    /**
     * Get the debug configuration that is loaded after the server configuration.
     * @return null by default
     */
    protected String getDebugConfig() {
        return null;
    }

    /**
     * Whether the method getThemedImageConfig() will be called or not.
     * @return True if you need display themed images, otherwise false
     */
    protected boolean isSupportThemedImage() {
        return false;
    }

    /**
     * Whether the method getTemporaryImageConfig() will be called or not.
     * @return True if you need display temporary images, otherwise false
     */
    protected boolean isSupportTemporaryImage() {
        return false;
    }

    /**
     * Whether the method getPersistentImageConfig() will called or not.
     * @return True if you need display persistent images, otherwise false
     */
    protected boolean isSupportPersistentImage() {
        return true;
    }

    /**
     * Get the builder for building configuration of image fetcher that you want.
     * @param builder The builder has been prepared, you can not to create new instance.
     *                And you just need then to call the method of builder to setting
     *
     * @see com.garlavo.common.connection.image.ImageFetcherConfiguration.Builder
     */
    protected ImageFetcherConfiguration getThemedImageConfig(
            ImageFetcherConfiguration.Builder builder) {
        // The configured "imageVersion" sets the cache version; a missing or unparsable value
        // gives 0.
        int version = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);
        builder.setVersion(version);
        builder.setDiscCacheCount(0);
        builder.setStubImage(getStubImageResource(IMAGE_TYPE_THEMED));
        builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_THEMED));
        builder.setDiscCacheDirectory("images-themed");
        return builder.build();
    }

    /**
     * Get the builder for building configuration of image fetcher that you want.
     * @param builder The builder has been prepared, you can not to create new instance.
     *                And you just need then to call the method of builder to setting
     *
     * @see com.garlavo.common.connection.image.ImageFetcherConfiguration.Builder
     */
    protected ImageFetcherConfiguration getTemporaryImageConfig(
            ImageFetcherConfiguration.Builder builder) {
        // A random version on each build means a new configuration does not reuse images cached
        // under an earlier one.
        builder.setVersionRandomly();
        builder.setStubImage(getStubImageResource(IMAGE_TYPE_TEMPORARY));
        builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_TEMPORARY));
        builder.setDiscCacheDirectory("images-temporary");
        return builder.build();
    }

    /**
     * Get the builder for building configuration of image fetcher that you want.
     * @param builder The builder has been prepared, you can not to create new instance.
     *                And you just need then to call the method of builder to setting
     *
     * @see com.garlavo.common.connection.image.ImageFetcherConfiguration.Builder
     */
    protected ImageFetcherConfiguration getPersistentImageConfig(
            ImageFetcherConfiguration.Builder builder) {
        builder.setVersion(0);
        builder.setStubImage(getStubImageResource(IMAGE_TYPE_PERSISTENT));
        builder.setErrorImage(getErrorImageResource(IMAGE_TYPE_PERSISTENT));
        builder.setDiscCacheDirectory("images-persistent");
        return builder.build();
    }

    /**
     * Decide what to be displayed when reading the image first.
     * @param imageType the type of image to get
     * @return The resource id of stub image that you want
     *
     * @see #IMAGE_TYPE_THEMED
     * @see #IMAGE_TYPE_TEMPORARY
     * @see #IMAGE_TYPE_PERSISTENT
     */
    protected int getStubImageResource(int imageType) {
        return 0;
    }

    /**
     * Decide what to be displayed when unable to get requested image.
     * @param imageType the type of image to get
     * @return The resource id of error image that you want
     *
     * @see #IMAGE_TYPE_THEMED
     * @see #IMAGE_TYPE_TEMPORARY
     * @see #IMAGE_TYPE_PERSISTENT
     */
    protected int getErrorImageResource(int imageType) {
        return 0;
    }

    /**
     * Get the cookie dispatcher handed to HttpDataService.
     * @return null by default
     *
     * @see com.garlavo.common.connection.HttpDataService
     */
    protected CookieDispatcher getCookieDispatcher() {
        return null;
    }

    /**
     * Hook for further HttpDataService setup, called from onCreate().
     *
     * @see com.garlavo.common.connection.HttpDataService
     */
    protected void initHttpDataService() {}

    /**
     * Whether to clear cookies when the application state is reset
     * @return True if you need clear cookies, otherwise false
     */
    protected boolean shouldClearCookies() {
        return true;
    }

    /**
     * Null until custom data is created or restored, and stays null when none was provided.
     */
    static BaseCustomData getCustomData() {
        return sCustomData;
    }

    public final void notifyApplicationLaunched() {
        reset();
        // This parser is kept until notifyServerConfigLoaded() loads the debug config with it,
        // then dropped.
        mTempConfigParser = new ContainerConfigParser(this);
        ConfigManager.load(mTempConfigParser, getDefaultConfig(), true);
        onApplicationLaunched();
    }

    public final void notifyServerConfigLoaded(HashMap<String, String> params) {
        // Runs only once per launch; later calls are ignored until reset() clears the flag.
        if (!mServerConfigLoaded) {
            mServerConfigLoaded = true;
            if (params != null) {
                ConfigManager.putParams(params);
            }
            ConfigManager.load(mTempConfigParser, getDebugConfig(), false);
            mTempConfigParser = null;
            onServerConfigLoaded();
        }
    }

    public final void notifyCustomDataCreated(BaseCustomData customData) {
        mCustomDataCreated = true;
        sCustomData = customData;
        onCustomDataCreated(customData);
    }

    /**
     * Fills in any skipped step with null, so the callbacks always fire in order: server config,
     * custom data, initialized.
     */
    public final void notifyInitialized() {
        mInitialized = true;
        if (!mServerConfigLoaded) {
            notifyServerConfigLoaded(null);
        }
        if (!mCustomDataCreated) {
            notifyCustomDataCreated(null);
        }
        onInitialized();
    }

    /**
     * With no saved state and no initialization, the process cannot rebuild its config. It
     * schedules the launcher activity 1000 ms ahead and exits, so the app starts again from its
     * launcher.
     */
    public final void restoreIfNeeded(Bundle instance) {
        if (!mInitialized) {
            if (instance == null) {
                if (mLauncherClass == null) {
                    mLauncherClass = getLauncherClass();
                }
                if (mLauncherClass == null) {
                    // No launcher activity was found for this package, so no restart can be
                    // scheduled.
                    throw new NullPointerException("Saved instance state is null.");
                }
                Intent intent = new Intent();
                intent.setClass(this, mLauncherClass);
                AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                manager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_MILLISECOND,
                        PendingIntent.getActivity(this, 0, intent, 0));
                System.exit(0);
            }
            // Flags are set before the callbacks so notify* calls made during restore do not run
            // the launch steps a second time.
            mCustomDataCreated = true;
            mServerConfigLoaded = true;
            mInitialized = true;
            // Restores the config saved by backup(); the themed fetcher set in
            // onServerConfigLoaded() reads values from it.
            ConfigManager.load(instance.getParcelable(Extras.key(K.BACKUP.SERVER_CONFIG)));
            onApplicationLaunched();
            onServerConfigLoaded();
            sCustomData = restoreCustomData(instance);
            onCustomDataCreated(sCustomData);
            onInitialized();
            onRestoreFinished();
        }
    }

    /**
     * Saves the config and custom data. Custom data goes in as Parcelable if possible, else as
     * Serializable, under the keys restoreCustomData() reads.
     */
    public final void backup(Bundle instance) {
        Parcelable parcelable = ConfigManager.getParcelableConfig();
        if (parcelable != null) {
            instance.putParcelable(Extras.key(K.BACKUP.SERVER_CONFIG), parcelable);
        }
        if (sCustomData != null) {
            if (sCustomData.isParcelable()) {
                instance.putParcelable(Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE),
                        (Parcelable) sCustomData);
            } else if (sCustomData.isSerializable()) {
                instance.putSerializable(Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE),
                        (Serializable) sCustomData);
            }
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    protected void reset() {
        mInitialized = false;
        mCustomDataCreated = false;
        mServerConfigLoaded = false;
        if (shouldClearCookies()) {
            HttpDataService.clearCookies(false);
        }
    }

    /**
     * Persistent and temporary fetchers are set up at launch. Themed images wait for the server
     * config because they read "imageVersion" from it.
     */
    protected void onApplicationLaunched() {
        ImageFetcher.shutdownAll();
        if (isSupportPersistentImage()) {
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getPersistentImageConfig(builder);
            ImageFetcher.setPersistentConfiguration(config);
        }
        if (isSupportTemporaryImage()) {
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getTemporaryImageConfig(builder);
            ImageFetcher.setTemporaryConfiguration(config);
        }
    }

    protected void onServerConfigLoaded() {
        Log.initialize(getAppName(), DeviceUtil.getAppVersionName(this),
                ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
        DateUtil.initialize(ConfigManager.getValue("timezone"),
                ConfigManager.getValue("timezone_format"));
        if (isSupportThemedImage()) {
            ImageFetcherConfiguration.Builder builder = resetBuilder();
            ImageFetcherConfiguration config = getThemedImageConfig(builder);
            ImageFetcher.setThemedConfiguration(config);
        }
        // The shared builder is only needed while configuring fetchers, so it is released after
        // the last one.
        mBuilder = null;
    }

    /**
     * Custom data has been set, at this time you can create your own data model, such as singleton.
     * @param customData may be null if no custom data was provided.
     */
    protected void onCustomDataCreated(BaseCustomData customData) {}

    /**
     * After the configuration has been loaded, can do some spare time work, such as multi-language
     * initialization, log statistics and so on.
     */
    protected void onInitialized() {}

    /**
     * Called after the application state has been restored from a saved instance state.
     */
    protected void onRestoreFinished() {}

    /**
     * All image configs share one builder, reset before each use so settings do not carry over.
     */
    private ImageFetcherConfiguration.Builder resetBuilder() {
        if (mBuilder == null) {
            mBuilder = new ImageFetcherConfiguration.Builder(this, false);
        }
        return mBuilder.reset();
    }

    private BaseCustomData restoreCustomData(Bundle instance) {
        BaseCustomData data;
        String key = Extras.key(K.BACKUP.CUSTOM_DATA_PARCELABLE);
        // The parcelable key is checked first, matching the preference backup() uses.
        if (instance.containsKey(key)) {
            data = (BaseCustomData) instance.getParcelable(key);
        } else {
            key = Extras.key(K.BACKUP.CUSTOM_DATA_SERIALIZABLE);
            if (instance.containsKey(key)) {
                data = (BaseCustomData) instance.getSerializable(key);
            } else {
                data = null;
            }
        }
        return data;
    }

    /**
     * Finds the first MAIN/LAUNCHER activity in this package. Returns null if none matches or its
     * class cannot be loaded.
     */
    private Class<?> getLauncherClass() {
        PackageManager manager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
        Class<?> launcherClass = null;
        try {
            String pkg;
            String cls;
            for (ResolveInfo info : infoList) {
                pkg = info.activityInfo.packageName;
                if (pkg != null && pkg.length() != 0 && pkg.equals(getPackageName())) {
                    cls = info.activityInfo.name;
                    if (cls != null && cls.length() != 0) {
                        launcherClass = Class.forName(cls);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}
        return launcherClass;
    }
}
