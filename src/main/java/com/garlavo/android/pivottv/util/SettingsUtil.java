/*
 * Keeps small app settings in one private SharedPreferences file and reads two values from
 * ConfigManager. The preferences object is cached statically by the first call that passes a
 * non-null Context, and after that every method uses it and ignores its own context. Setters do
 * nothing while no file is cached, but getOnDemandType and getShareConversationTips call the
 * cached object directly, so a non-null context must have reached one of these methods first.
 * Writes use commit, which writes synchronously.
 */
package com.garlavo.android.pivottv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * 记录一些使用SharedPreferences来保存数据的工具类
 */
public class SettingsUtil {
    private static final String KEY_PREVIEW_USERNAME = "KEY_KEY_NAME_PREVIEW_USERNAME";

    private static final String KEY_ON_DEMAND_TYPE = "KEY_ON_DEMAND_TYPE";

    private static final String KEY_SAVER_NAME = "CurrentSelectedTeamSaverName";

    private static final String KEY_SHARE_CONVERSATION_TIPS = "KEY_SHARE_CONVERSATION_TIPS";

    /**
     * Set once by getSharedPreferences and then shared by all callers.
     */
    private static SharedPreferences mShareDataBase = null;

    /**
     * Cached charset name, filled by getCharsetName.
     */
    private static String sCharsetName;

    /**
     * A null activity or a blank url does nothing; the url is trimmed, and failures to start the
     * activity, such as no app handling the link, are swallowed.
     */
    public static void openLink(Activity activity, String url) {
        if (activity == null || StringUtil.isBlankSpace(url)) {
            return;
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            activity.startActivity(i);
        } catch (Exception e) {
        }

    }

    public static String getCharsetName() {
        // A blank config value falls back to "utf-8"; since the fallback is not blank, the config
        // is read only once.
        if (StringUtil.isBlankSpace(sCharsetName)) {
            sCharsetName = ConfigManager.getValue("charsetName");
            if (StringUtil.isBlankSpace(sCharsetName)) {
                sCharsetName = "utf-8";
            }
        }
        return sCharsetName;
    }

    public static void setOnDemandType(Context context, boolean isChooseFeachers) {
        SharedPreferences share = getSharedPreferences(context);
        if (share != null) {
            SharedPreferences.Editor editor = share.edit();
            editor.putBoolean(KEY_ON_DEMAND_TYPE, isChooseFeachers);
            editor.commit();
        }
    }

    public static void savePreviewAccountUsername(Context context, String usesname) {
        SharedPreferences share = getSharedPreferences(context);
        if (share != null) {
            SharedPreferences.Editor editor = share.edit();
            // A null username removes the key, so getPreviewAccountUserName then returns its null
            // default.
            if (usesname == null) {
                editor.remove(KEY_PREVIEW_USERNAME);
            } else {
                editor.putString(KEY_PREVIEW_USERNAME, usesname);
            }
            editor.commit();
        }
    }

    public static String getPreviewAccountUserName(Context context) {
        String username = null;
        SharedPreferences share = getSharedPreferences(context);
        if (share != null) {
            username = share.getString(KEY_PREVIEW_USERNAME, null);
        }
        return username;
    }

    public static boolean getOnDemandType(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        // Defaults to true when the value has never been set.
        return share.getBoolean(KEY_ON_DEMAND_TYPE, true);
    }

    public static void setShareConversationTips(Context context, boolean isNeedTips) {
        SharedPreferences share = getSharedPreferences(context);
        if (share != null) {
            SharedPreferences.Editor editor = share.edit();
            editor.putBoolean(KEY_SHARE_CONVERSATION_TIPS, isNeedTips);
            editor.commit();
        }
    }

    public static boolean getShareConversationTips(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        // Defaults to true when the value has never been set.
        return share.getBoolean(KEY_SHARE_CONVERSATION_TIPS, true);
    }

    /**
     * Returns null only while nothing is cached and the given context is null.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (mShareDataBase == null) {
            if (context == null) {
                return null;
            }
            mShareDataBase = context.getSharedPreferences(KEY_SAVER_NAME, Context.MODE_PRIVATE);
        }
        return mShareDataBase;
    }

    public static String getTestStream() {
        String s = ConfigManager.getValue("testStream");
        // Only a null config value triggers the built-in default; an empty string is returned as
        // is.
        if (s == null) {
            return "http://stream.example/vod/sample/playlist.m3u8";
        }
        return s;
    }

}
