/*
 * Runs the app's startup sequence on a splash screen and then opens either an Adobe Pass login
 * screen or the main screen. Each step is a numbered message: the fetch steps (app config, library
 * config, EPG custom data, live channel, preview auto-login) are handled in the non-main branch of
 * handleMessage, and each result is applied in the main branch. Each apply step posts the next
 * message only on success. A null result shows an offline dialog instead, and the chain stops
 * there. Later steps rely on state saved by earlier ones, such as the MVPD white list,
 * ConfigManager params and the current CustomData.
 */
package com.garlavo.android.pivottv.ui.activity;

import android.content.DialogInterface;
import android.os.Message;

import com.garlavo.android.adobepass.bean.AdobePassConfigration;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.PreviewAccount;
import com.garlavo.android.pivottv.account.adobepass.PivotAdobeAccount;
import com.garlavo.android.pivottv.application.CustomData;
import com.garlavo.android.pivottv.bean.AppConfig;
import com.garlavo.android.pivottv.bean.LibConfig;
import com.garlavo.android.pivottv.bean.LiveChannel;
import com.garlavo.android.pivottv.bean.epg.Day;
import com.garlavo.android.pivottv.bean.epg.Schedule;
import com.garlavo.android.pivottv.component.V2AlertReceiver;
import com.garlavo.android.pivottv.dao.AdvanceConfigParser;
import com.garlavo.android.pivottv.nlaccount.common.bean.AccountConfig;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.android.pivottv.ui.epg.bean.EPGs;
import com.garlavo.android.pivottv.util.AssistUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.ParserUtil;
import com.garlavo.android.tracker.qos.NLQoSTracker;
import com.garlavo.android.tracker.qos.bean.QoSConfig;
import com.garlavo.common.application.Log;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.activity.BaseSplashActivity;
import com.garlavo.framework.application.config.ConfigManager;

public class SplashActivity extends BaseSplashActivity {
    private static final String S_LOG_TAG_DEVICE_INFO = "DEVICE_INFO";
    /**
     * Codes are posted as GET/SET pairs. A GET is posted with false and handled in the non-main
     * branch of handleMessage. Its SET is posted with true and handled in the main branch. The
     * values only need to be distinct.
     */
    private static final int MSG_GET_CONFIG = 1;
    private static final int MSG_SET_CONFIG = 2;
    private static final int MSG_GET_LIB_CONFIG = 3;
    private static final int MSG_SET_LIB_CONFIG = 4;
    private static final int MSG_GET_CUSTOMDATA = 5;
    private static final int MSG_SET_CUSTOMDATA = 6;
    private static final int MSG_CHECK_APP_MESSAGE = 7;
    private static final int MSG_INIT_ADOBEPASS = 8;
    private static final int MSG_GET_LIVE_CHANNEL = 9;
    private static final int MSG_SET_LIVE_CHANNEL = 10;
    private static final int MSG_PREVIEW_AUTO_LOGIN = 11;
    private static final int MSG_ALL_ACTION_DONE = 12;

    /**
     * Read from the "adobePassEnabled" param in initAdobePass and checked later by
     * openHomeActivity.
     */
    private boolean mIsAdobePassEnabled;

    /**
     * Assigned at the end of initAdobePass. openHomeActivity dereferences it, so it must only run
     * after that step.
     */
    private PivotAdobeAccount mAdobeAccount;

    /**
     * Filled as a side effect of getLibConfig on the fetch branch and read by getCustomData, which
     * is why custom data is fetched after the library config.
     */
    private NLMvpd[] mMvpdWhiteList;

    @Override
    protected void onCreate() {
        // Puts the device id into ConfigManager before the first fetch, so later config lookups
        // can use it. Posting MSG_GET_CONFIG starts the whole chain.
        ImageFetcher.clearMemoryCache();
        ConfigManager.putParam("deviceId", getDeviceId_2());
        setContentView(R.layout.page_splash);
        sendEmptyMessage(MSG_GET_CONFIG, false);
        Log.i(S_LOG_TAG_DEVICE_INFO, DeviceUtil.getDeviceInfo(this));
    }

    @Override
    protected void openHomeActivity() {
        // Sends the user to Adobe login only when all three hold: Adobe Pass is enabled, and
        // neither the preview account nor the Adobe account is logged in. For example, a logged-in
        // preview account skips Adobe login even when Adobe Pass is enabled.
        if (!PreviewAccount.getInstance().isLogin() && !mAdobeAccount.isLogin() && mIsAdobePassEnabled)
            PivotAdobeAccount.toAdobeLoginActivity(this, true);
        else
            AssistUtil.toMainActivity(this);
    }

    private void showMessage(final Runnable callback) {
        // When the server marks the app invalid, a link or error dialog is shown and the callback
        // is never run, so startup halts at this step.
        if (!ParseUtil.parseBoolean(ConfigManager.getValue("isValid"))) {
            String link = ConfigManager.getValue("invalidLink");
            // A blank "invalidLink" falls back to a plain error dialog with the same title and
            // message.
            if (!StringUtil.isBlankSpace(link)) {
                DialogHelper.showLinkDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.COMMON_DIALOG_BUTTON_GET_IT_NOW),
                        getString(R.string.COMMON_DIALOG_BUTTON_NO_THANKS),
                        link, true);
            } else {
                DialogHelper.showErrorDialog(this,
                        ConfigManager.getValue("invalidTitle"),
                        ConfigManager.getValue("invalidMessage"),
                        getString(R.string.COMMON_DIALOG_BUTTON_OK));
            }
        } else {
            String message = ConfigManager.getValue("sysAlertMsg");
            // With a valid app, a non-blank "sysAlertMsg" delays the next step until the dialog
            // runs the callback. Without one, the chain continues at once.
            if (!StringUtil.isBlankSpace(message)) {
                DialogHelper.showMessageDialog(this,
                        getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                        message,
                        getString(R.string.COMMON_DIALOG_BUTTON_OK), callback);
            } else {
                callback.run();
            }
        }
    }

    private void initQos() {
        // Clears any earlier measurement setup before configuring it again from the freshly loaded
        // params.
        NLQoSTracker.clearAppMeasurement();
        final QoSConfig.Builder builder = new QoSConfig.Builder(getApplicationContext());
        // The app type depends on the device form factor, and every other setting comes from
        // server params. Strict mode is turned off.
        builder.setAppType(DeviceUtil.isPhone(getResources()) ? "android_phone" : "android_pad")
                .setServerUrl(ConfigManager.getValue("qosServer"))
                .setUpdateInterval(formatPeriodTime(ConfigManager.getValue("qosPeriodTime")))
                .setSiteID(ConfigManager.getValue("qosSiteID"))
                .setProductID(ConfigManager.getValue("qosProductID"))
                .setEnabled(Boolean.valueOf(ConfigManager.getValue("qosEnable")))
                .setStrictMode(false);
        // Requires "qosPeriodTime" to be numeric, because formatPeriodTime does not catch parse
        // failures.
        NLQoSTracker.configureAppMeasurement(builder.build());
    }

    private static long formatPeriodTime(String periodTime) {
        // Parses the param as a decimal long, so "30" gives 30. A null or non-numeric value makes
        // Long.valueOf throw NumberFormatException, which propagates to the caller.
        return Long.valueOf(periodTime);

    }

    @Override
    public void handleMessage(Message msg, boolean isMainThread) {
        // Fetch branch. Each case does blocking work and hands its result, which may be null, to
        // the main branch. Unknown codes are ignored.
        if (!isMainThread) {
            switch (msg.what) {
                case MSG_GET_CONFIG:
                    sendMessage(MSG_SET_CONFIG, getAppConfig(), true);
                    break;
                case MSG_GET_LIB_CONFIG:
                    sendMessage(MSG_SET_LIB_CONFIG, getLibConfig(), true);
                    break;
                case MSG_GET_CUSTOMDATA:
                    sendMessage(MSG_SET_CUSTOMDATA, getCustomData(), true);
                    break;
                case MSG_GET_LIVE_CHANNEL:
                    sendMessage(MSG_SET_LIVE_CHANNEL, getLiveChannel(), true);
                    break;

                case MSG_PREVIEW_AUTO_LOGIN:
                    previewAutoLogin();
                    // Sent even if login failed, because previewAutoLogin swallows its exception,
                    // so a failed auto-login never blocks startup.
                    sendMessage(MSG_ALL_ACTION_DONE, null, true);
                    break;
            }
        } else if (!isFinishing()) {
            switch (msg.what) {
                case MSG_SET_CONFIG:
                    setAppConfig((AppConfig) msg.obj, new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(MSG_GET_LIB_CONFIG, null, false);
                        }
                    });
                    break;
                case MSG_SET_LIB_CONFIG:
                    setLibConfig((LibConfig) msg.obj, new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(MSG_GET_CUSTOMDATA, null, false);
                        }
                    });
                    break;
                case MSG_SET_CUSTOMDATA:
                    setCustomData((CustomData) msg.obj, new Runnable() {
                        @Override
                        public void run() {
                            // Posted with true, so the message check stays on the main branch. It
                            // can show dialogs.
                            sendMessage(MSG_CHECK_APP_MESSAGE, null, true);
                        }
                    });
                    break;
                case MSG_CHECK_APP_MESSAGE:
                    checkAppMessage(new Runnable() {
                        @Override
                        public void run() {
                            // Adobe Pass init follows the message check and runs on the main
                            // branch. Its listener drives the next step.
                            sendMessage(MSG_INIT_ADOBEPASS, null, true);
                        }
                    });
                    break;
                case MSG_INIT_ADOBEPASS:
                    initAdobePass(new Runnable() {
                        @Override
                        public void run() {
                            // The live channel is fetched only after Adobe Pass init reports
                            // success.
                            sendMessage(MSG_GET_LIVE_CHANNEL, null, false);
                        }
                    });
                    break;
                case MSG_SET_LIVE_CHANNEL:
                    setLiveChannel(((LiveChannel) msg.obj), new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(MSG_PREVIEW_AUTO_LOGIN, null, false);
                        }
                    });
                    break;
                case MSG_ALL_ACTION_DONE:
                    // Final step. It only runs after the whole chain completed without an offline
                    // or error stop.
                    notifyInitialized();
                    break;
            }
        }
    }

    private void previewAutoLogin() {
        try {
            // Tries to restore the preview login from a saved token. An account exception is only
            // printed.
            PreviewAccount.getInstance().loginByToken(this);
        } catch (GarlavoAccountException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void notifyInitialized() {
        // Defers the base class notification so that, in test mode, it happens only after the user
        // presses OK on the alert.
        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                SplashActivity.super.notifyInitialized();
            }
        };
        if (DeviceUtil.isTestMode()) {
            // The alert is created with false for that flag, so startup continues only through the
            // OK button.
            DialogHelper.showAlertDialog(SplashActivity.this,
                    R.string.COMMON_DIALOG_TITLE_ALERT, R.string.COMP_TEST_MODE_MESSAGE, false,
                    new int[]{R.string.COMMON_DIALOG_BUTTON_OK},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            callback.run();
                        }
                    });
        } else {
            callback.run();
        }
    }

    private void setLiveChannel(LiveChannel liveChannel, Runnable callback) {
        // A null channel means the fetch failed. The offline dialog ends startup here.
        if (liveChannel == null) {
            showOffLineMsg();
        } else {
            // Stored on the current CustomData, which the previous steps have already set up.
            CustomData.getCurrentInstance().setLiveChannel(liveChannel);
            callback.run();
        }
    }

    private void showOffLineMsg() {
        // Guards against showing a dialog on a finishing activity, because fetch results can
        // arrive after the activity starts closing.
        if (!isFinishing()) {
            DialogHelper.showErrorDialog(this,
                    getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                    getString(R.string.COMMON_APP_OFF_LINE_ERROR),
                    getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
        }
    }

    private LiveChannel getLiveChannel() {
        LiveChannel locChannel = null;
        try {
            // Any exception during fetch or parse leaves locChannel null, which setLiveChannel
            // turns into the offline dialog.
            locChannel = CommonParser.parse(ConfigManager.getValue("locChannelServer"),
                    new LiveChannel());
        } catch (Exception e) {
        }
        return locChannel;
    }

    protected void checkAppMessage(Runnable callback) {
        // QoS is configured before any startup alert is shown, so it is set up whether or not the
        // chain continues.
        initQos();
        showMessage(callback);
    }

    private void initAdobePass(final Runnable callback) {
        mIsAdobePassEnabled = ParseUtil.parseBoolean(ConfigManager.getValue("adobePassEnabled"));
        AdobePassConfigration config = getAdobePassConfig();
        // On failure an exit dialog is shown and the callback is not run, so the chain stops. Only
        // onSuccess moves on to the live channel fetch.
        PivotAdobeAccount.initAdobepass(getApplication(), config, new AdobeListenerInit() {
            @Override
            public void onFailed(AdobeFailedSupporter.AdobeError error) {
                DialogHelper.showErrorDialog(SplashActivity.this,
                        getString(R.string.COMMON_DIALOG_TITLE_ERROR),
                        getString(R.string.ADOBEPASS_INIT_ERROR),
                        getString(R.string.COMMON_DIALOG_BUTTON_EXIT));
            }

            @Override
            public void onSuccess() {
                callback.run();
            }
        });
        mAdobeAccount = PivotAdobeAccount.getInstance();
    }

    private AppConfig getAppConfig() {
        AppConfig config = null;
        try {
            // Passes the device id along with the feed URL. Connection, parse and not-found errors
            // each yield null, which setAppConfig reports as offline.
            config = AdvanceConfigParser.parse(ConfigManager.getValue("configFeedUrl"),
                    getDeviceId_2(), new AppConfig());
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    private LibConfig getLibConfig() {
        LibConfig config = null;
        try {
            config = AdvanceConfigParser.parse(ConfigManager.getValue("libConfigFeedUrl"),
                    getDeviceId_2(), new LibConfig());
            // The white list is saved only when the MVPD list exists. Otherwise mMvpdWhiteList
            // keeps its previous value, null on a first run.
            if (config != null && config.getMvpdList() != null)
                mMvpdWhiteList = config.getMvpdList().getMvpd();
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    private CustomData getCustomData() {
        // Built on the fetch branch. It depends on mMvpdWhiteList, which getLibConfig set in an
        // earlier step.
        CustomData data = new CustomData();
        data.setMvpdWhiteList(mMvpdWhiteList);
        Schedule schedule = ParserUtil.parserEpg(ConfigManager.getValue("locEPGFeed"));
        // A missing schedule or a schedule without days yields null, and setCustomData then shows
        // the offline dialog.
        if (schedule != null && schedule.getDays() != null) {
            Day[] scheduleResources = schedule.getDays();
            data.setScheduleData(scheduleResources);
            EPGs.EPG[] epgs = data.getEPGs();
            for (EPGs.EPG e : epgs) {
                // Null entries are skipped. A notification is added only for programs that
                // V2AlertReceiver.judge accepts for this context.
                if (e != null && V2AlertReceiver.judge(this, e.getProgramId()))
                    data.addNotification(this, e);
            }
        } else {
            data = null;
        }

        return data;
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void setAppConfig(AppConfig config, Runnable callback) {
        if (config == null) {
            showOffLineMsg();
        } else {
            // The fetched params go to the base class before the library config is requested.
            notifyServerConfigLoaded(config.getParams());
            callback.run();
        }
    }

    private void setLibConfig(LibConfig config, Runnable callback) {
        if (config == null) {
            showOffLineMsg();
        } else {
            // Library params are merged into ConfigManager first, so later steps such as QoS and
            // Adobe Pass can read them.
            ConfigManager.putParams(config.getParams());
            // The preview account is initialized before it receives the server config, and both
            // happen before the auto-login step that uses it.
            PreviewAccount.getInstance().initialize(this, DeviceUtil.isPhone(SplashActivity.this.getResources()));
            AccountConfig accountConfig = new AccountConfig();
            accountConfig.setParams(config.getParams());
            PreviewAccount.getInstance().handleServerConfig(accountConfig);
            callback.run();
        }
    }

    private void setCustomData(CustomData customData, Runnable callback) {
        if (customData == null) {
            showOffLineMsg();
        } else {
            // Hands the new data to the base class. Later steps read it back through
            // CustomData.getCurrentInstance().
            notifyCustomDataCreated(customData);
            callback.run();
        }
    }

    private AdobePassConfigration getAdobePassConfig() {
        // Production settings come from the requestor id, the password and the bundled adobepass
        // resource. The staging resource and password are registered too, and "useAdobePassStage"
        // chooses which set is used.
        AdobePassConfigration config = new AdobePassConfigration(
                ConfigManager.getValue("adobePassRequestorId"),
                ConfigManager.getValue("adobePassPwd"),
                R.raw.adobepass);
        config.setStaging(R.raw.adobepass_stage, ConfigManager.getValue("adobePassStagePwd"));
        config.setUsingStaging(ParseUtil.parseBoolean(ConfigManager.getValue("useAdobePassStage")));
        config.setUseHttps(!config.isUsingStaging()); // Use https unless the staging server is used.
        config.setLocMVPDImgServer(ConfigManager.getValue("locMVPDImages"));
        config.setLocValidateTokenServer(ConfigManager.getValue("locMVPDValidationServer"));
        // Reads the white list from the current CustomData, so this must run after the custom data
        // step.
        config.setMvpdWhiteList(CustomData.getCurrentInstance().getMvpdWhiteList());
        config.setUseLog(true);
        // Saved on CustomData as well as returned, so later code can reach the same configuration.
        CustomData.getCurrentInstance().setAdobeConfig(config);
        return config;
    }
}
