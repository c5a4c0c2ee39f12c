/*
 * Sets up the application. It picks a phone or tablet config file and creates the Twitter account
 * at startup. Once the base class reports initialization, it builds the URL validation manager
 * from encryption and CDN tracking settings read from ConfigManager, then starts analytics. It
 * also sets the HTTP cache and request defaults and configures themed image loading. After a
 * restore, it starts Adobe Pass if a configuration was saved in CustomData.
 */
package com.garlavo.android.pivottv.application;

import android.content.res.Resources;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PivotValidateUrlManager;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.CdnTrackerConfig;
import com.garlavo.android.pivottv.nlaccount.enctypt.bean.EnctyptConfig;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.config.ConfigManager;

public class PivotApplication extends BaseApplication {

    private static final String DEFAULT_CONFIG_NAME_PHONE = "config_phone.xml";

    private static final String DEFAULT_CONFIG_NAME_TABLET = "config_tablet.xml";

    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate, so the base setup has already run.
        createInstances();
    }

    private void createInstances() {
        TwitterAccount.createInstance(getApplicationContext());
    }

    @Override
    protected String getAppName() {
        return getString(R.string.APP_NAME);
    }

    @Override
    protected String getDefaultConfig() {
        Resources res = getResources();
        return DeviceUtil.isPhone(res) ? DEFAULT_CONFIG_NAME_PHONE
                : DEFAULT_CONFIG_NAME_TABLET;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Both configs are built from ConfigManager only at this call, after super.onInitialized
        // has returned.
        PivotValidateUrlManager.createInstance(getApplicationContext(),
                getEnctyptConfig(), getCdnTrackerConfig());
        STAnalyticsTracker.createInstance(this);
    }

    private EnctyptConfig getEnctyptConfig() {
        // This stays true only if getValue throws. Boolean.valueOf never throws and gives true
        // only for "true" in any letter case, so a null or any other value such as "yes" yields
        // false.
        boolean enable = true;
        try {
            enable = Boolean.valueOf(ConfigManager.getValue("enc_android"));
        }
        catch (Exception e) {
        }

        return new EnctyptConfig(enable, ConfigManager.getValue("secretKeyPrefix"),
                ConfigManager.getValue("sloc"), ConfigManager.getValue("num1"));
    }

    private CdnTrackerConfig getCdnTrackerConfig() {
        // Same rule as for encryption: "TRUE" gives true, while null or any other text gives
        // false.
        boolean enable = true;
        try {
            enable = Boolean.valueOf(ConfigManager.getValue("enableCdnTracking"));
        }
        catch (Exception e) {
        }

        return new CdnTrackerConfig(enable, ConfigManager.getValue("app"),
                ConfigManager.getValue("cdnTrackingDeviceId"));
    }

    @Override
    protected boolean isSupportThemedImage() {
        return true;
    }

    @Override
    protected void initHttpDataService() {
        // These are static setters, so the defaults are shared by every later use of
        // HttpDataService in the process.
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));
    }

    @Override
    protected void onRestoreFinished() {
        super.onRestoreFinished();
        // Read from the restored CustomData, so Adobe Pass is started only when a configuration
        // was saved before.
        AdobePassConfigration config = CustomData.getCurrentInstance().getAdobeConfig();
        if (config != null)
            PivotAdobeAccount.initAdobepass(this, config, new AdobeListenerInit() {

                // Both callbacks are empty, so the outcome of starting Adobe Pass is not acted on
                // here.
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed(final AdobeFailedSupporter.AdobeError error) {

                }
            });
    }

    @Override
    protected ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder builder) {
        // A missing or unparsable value falls back to 0, which selects a random version; "3" sets
        // version 3.
        int imageVersion = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);
        if (imageVersion == 0) {
            builder.setVersionRandomly();
        } else {
            builder.setVersion(imageVersion);
        }
        builder.setDiscCacheCount(0);
        builder.setStubImage(getStubImageResource(1));
        builder.setErrorImage(getErrorImageResource(1));
        // Themed images keep their own disc cache directory, separate from other images.
        builder.setDiscCacheDirectory("images-themed");
        return builder.build();
    }
}
