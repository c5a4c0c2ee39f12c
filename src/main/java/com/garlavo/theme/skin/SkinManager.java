/*
 * Manages the app's skin. It keeps the chosen SkinInfo and an on/off switch in two private
 * preference files, checks and loads the installed skin's drawables and colors into ResUtil and
 * ColorUtil, and asks views to redraw. initSkinModule must run first, since every preference
 * lookup goes through the stored Application and returns null before it. Choosing a skin through
 * saveSkin caches it and calls initCurrentSkin, which checks the install directory and, unless the
 * builder turns it off, its MD5 before loading. refreshViews then walks an activity or view tree
 * and calls refresh on each view that implements NLActionRefresh.
 */
package com.garlavo.theme.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.parser.SharedPreferencesParser;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.theme.skin.exception.SkinNotFoundException;
import com.garlavo.theme.skin.interfaces.SkinModuleActivitySupport;
import com.garlavo.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.ViewUtil;
import com.garlavo.theme.util.MD5Util;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;
import com.garlavo.theme.util.ThemeLog;

import java.io.File;

public class SkinManager {

    private static final String S_SKINMANAGER_TAG = "SkinManager";

    /**
     * Optional settings. When null, MD5 checking stays on (see isCheckMd5) and the ThemeLog switch
     * is left as it was.
     */
    private static SkinManagerBuilder sSkinManagerBuilder;

    /**
     * Set by initSkinModule. Preference access returns null while this is still null.
     */
    private static Application sApplication;

    /**
     * Throws a RuntimeException for null or for an Application that does not implement
     * SkinModuleAppSupport; otherwise stores it for all later preference and file lookups. This
     * overload does not touch the builder and only logs it, so use the two-argument form to set
     * one.
     */
    public static void initSkinModule(Application application) {
        if (application == null || !(application instanceof SkinModuleAppSupport)) {
            throw new RuntimeException("Application must be a subclass of SkinModuleAppSupport!!!");
        }
        sApplication = application;
        log("Init Skin module with SkinManagerBuilder:Application[" + application + "] SkinManagerBuilder[" + sSkinManagerBuilder + "]");
        log("isUseSkinModule:" + sIsUseSkinModule);
    }

    /**
     * Stores the builder and applies its log switch before delegating, so the delegate's log lines
     * already follow that switch. A null builder replaces any earlier one with null.
     */
    public static void initSkinModule(Application application, SkinManagerBuilder skinManagerBuilder) {
        sSkinManagerBuilder = skinManagerBuilder;
        if (sSkinManagerBuilder != null) {
            ThemeLog.setNeedLog(sSkinManagerBuilder.isNeedLog());
        }
        initSkinModule(application);
    }

    /**
     * cached value of the "use skin" setting, loaded lazily from preference
     */
    private static Boolean sIsUseSkinModule;

    /**
     * log use TAG {@link #S_SKINMANAGER_TAG}
     *
     * @param message
     */
    private static void log(String message) {
        ThemeLog.i(S_SKINMANAGER_TAG, message);
    }

    public static SkinManagerBuilder getSkinManagerBuilder() {
        return sSkinManagerBuilder;
    }

    /**
     * get full name of the path using to store resource(skin or drawable ,color ,if SkinManager uses them) <br/>
     * NOTE:You should make sure the resource(skin or drawable etc) was extract to this full path <br>
     *
     * @param shortPath the short name of the resource inside the skin install storage
     */
    public static String getResourceFullPath(final String shortPath) {
        log("getResourceFullPath:" + shortPath);
        // Joins the skin install directory and shortPath: install dir /data/skin and a.png give
        // /data/skin/a.png. Returns null when no install directory is available.
        final File skinInstallPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
        return skinInstallPath == null ? null : skinInstallPath + File.separator + shortPath;
    }

    /**
     * Cache of the stored skin. getCurrentSkin fills it lazily and saveSkin replaces it, including
     * with null.
     */
    private static SkinInfo sCurrentSkin;

    /**
     * get current Skin from {@link #S_SHAREPRE_NAME_OBJ_SAVER}
     *
     * @return
     */
    public static SkinInfo getCurrentSkin() {
        // Reads the preference only while the cache is empty. If preferences are unavailable it
        // returns null without caching, so a later call can retry. After saveSkin(null) the cache
        // is null again, so each call parses the preference anew.
        if (sCurrentSkin == null) {
            final SharedPreferences sharedPreferences = getObjSaverPreference();
            if (sharedPreferences == null) {
                return null;
            }
            // Hands SharedPreferencesParser.parse a fresh SkinInfo and caches whatever it returns.
            sCurrentSkin = SharedPreferencesParser.parse(sharedPreferences, newInstance());
        }
        log("getCurrentSkin:" + sCurrentSkin);
        return sCurrentSkin;
    }

    /**
     * Clears the current skin by saving null. The null path goes to ResUtil.cleanData rather than
     * initCurrentSkin, and the checked exceptions saveSkin declares are only printed.
     */
    private static void setCurrentNull() {
        log("setCurrentNull");
        try {
            saveSkin(null);
        } catch (SkinNotFoundException e) {
            e.printStackTrace();
        } catch (MD5NotMatchingException e) {
            e.printStackTrace();
        }
    }

    /**
     * save skin to {@link #S_SHAREPRE_NAME_OBJ_SAVER}<br/>
     *
     * @param skinInfo the skin want to save
     */
    @Deprecated
    public static void saveSkin(SkinInfo skinInfo) throws SkinNotFoundException, MD5NotMatchingException {
        // Writes skinInfo to the object-saver preference, then sets the cache before
        // initCurrentSkin, so that initCurrentSkin, which reads getCurrentSkin, loads this skin. A
        // null skinInfo clears ResUtil data instead. Exceptions from initCurrentSkin propagate
        // after the preference and cache already hold the new skin.
        log("saveSkin:" + skinInfo);
        final SharedPreferences sharedPreferences = getObjSaverPreference();
        SharedPreferencesParser.saveObj(sharedPreferences, skinInfo);
        sCurrentSkin = skinInfo;
        if (sCurrentSkin == null) {
            ResUtil.cleanData();
        } else {
            initCurrentSkin();
        }
    }

    /**
     * judge skinInfo is it current skin or not
     *
     * @param skinInfo
     * @return
     */
    public static boolean isCurrentSkin(SkinInfo skinInfo) {
        // Two skins match only by equal non-null ids. A null argument, no current skin, or a null
        // id on either side gives false.
        final SkinInfo current = getCurrentSkin();
        boolean isCurrent = false;
        if (skinInfo != null && current != null) {
            final String currentId = current.getId();
            final String skinInfoId = skinInfo.getId();
            if (currentId != null && skinInfoId != null) {
                isCurrent = currentId.equals(skinInfoId);
            }
        }
        log("isCurrentSkin:" + isCurrent);
        return isCurrent;
    }

    /**
     * preference{@link #S_SHAREPRE_NAME_SKIN_MAIN}<br/>
     * key {@link #S_SHAREPRE_KEY_SKIN_IF_USE}<br/>
     * default {@code false}<br/>
     */
    private static final String S_SHAREPRE_NAME_SKIN_MAIN = "S_SHAREPRE_NAME_SKIN_MAIN";
    /*preference S_SHAREPRE_NAME_SKIN_MAIN*/
    private static final String S_SHAREPRE_KEY_SKIN_IF_USE = "IF_USE_SKIN";

    /**
     * judge this app is it use skin or not<br/>
     * the value is read once from preference and cached <br/>
     *
     * @return
     * @see #S_SHAREPRE_NAME_SKIN_MAIN
     */
    public static boolean isUseSkinModule() {
        boolean isUse = false;
        // Caches the stored flag after the first successful read. When preferences are unavailable
        // it returns false without caching, so the preference is read again once the Application
        // is set.
        if (sIsUseSkinModule == null) {
            final SharedPreferences sharedPreferences = getSkinConfigPreference();
            if (sharedPreferences == null) {
                return isUse;
            }
            sIsUseSkinModule = sharedPreferences.getBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, false);
        }
        isUse = sIsUseSkinModule;
        return isUse;
    }

    /**
     * save current setting of if use skin or not
     *
     * @param isUse
     */
    public static boolean setUseSkinModule(boolean isUse) {
        boolean isSet = false;
        // commit writes synchronously before the cache changes, so isUseSkinModule agrees with the
        // preference. Enabling initialises ResUtil and loads the current skin; disabling clears
        // ResUtil data. Any exception, including SkinNotFoundException or MD5NotMatchingException
        // from initCurrentSkin, is caught and makes the method return false, though the preference
        // and cache then already hold the new value.
        try {
            final SharedPreferences sharedPreferences = getSkinConfigPreference();
            if (sharedPreferences != null) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, isUse);
                editor.commit();
                sIsUseSkinModule = isUse;
                // init or clean the data
                if (sIsUseSkinModule) {
                    ResUtil.initData();
                    initCurrentSkin();
                } else {
                    ResUtil.cleanData();
                }
                log("setUseSkinModule:" + isUse);
                isSet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("setUseSkinModule:Function on error!");
        }
        return isSet;
    }

    /**
     * @param skinInfo
     * @return true if skin have been downloaded,else return false <br/>
     */
    public static boolean isDownloaded(SkinInfo skinInfo) {
        // The skin counts as downloaded only if ThemeFileUtil gives a zip file for it and that
        // file exists.
        final File file = ThemeFileUtil.getSkinZipFile(sApplication, skinInfo);
        boolean result = file != null && file.exists();
        ThemeLog.i(S_SKINMANAGER_TAG, "isDownloaded:Skin[" + skinInfo + "] is[" + result + "]");
        return result;
    }

    /**
     * Returns null before initSkinModule has stored an Application; otherwise opens the named file
     * in MODE_PRIVATE.
     */
    private static SharedPreferences getSharedPreferences(String name) {
        SharedPreferences sharedPreferences;
        if (sApplication == null) {
            sharedPreferences = null;
            log("getSharedPreferences: NULL!");
        } else {
            sharedPreferences = sApplication.getSharedPreferences(name, Context.MODE_PRIVATE);
            log("getSharedPreferences:" + sharedPreferences);
        }
        return sharedPreferences;
    }

    /**
     * use Preference {@link #S_SHAREPRE_NAME_SKIN_MAIN}
     *
     * @return
     */
    private static SharedPreferences getSkinConfigPreference() {
        return getSharedPreferences(S_SHAREPRE_NAME_SKIN_MAIN);
    }

    /**
     * use Preference {@link #S_SHAREPRE_NAME_OBJ_SAVER}
     *
     * @return
     */
    private static SharedPreferences getObjSaverPreference() {
        return getSharedPreferences(S_SHAREPRE_NAME_OBJ_SAVER);
    }

    private static final String S_SHAREPRE_NAME_OBJ_SAVER = "S_SHAREPRE_NAME_OBJ_SAVER";

    public static String getZipName(SkinInfo skinInfo) {
        // Throws NullPointerException for a null skinInfo. The zip name comes from the skin's link
        // through ThemeFileUtil.getZipName.
        String url = skinInfo.getLink();
        String zipName = ThemeFileUtil.getZipName(url);
        log("getZipName:Skin[" + skinInfo + "] ZipName:[" + zipName + "]");
        return zipName;
    }

    private static SkinInfo newInstance() {
        SkinInfo skinInfo = new SkinInfo();
        return skinInfo;
    }

    /**
     * load the resources of the current skin; call this after applying a new skin
     */
    public static boolean initCurrentSkin() throws SkinNotFoundException, MD5NotMatchingException {
        // The drawable cache is cleared first, so it is emptied even when there is no current
        // skin. In that case the method returns false without throwing.
        ResUtil.clearDrawableCache();
        SkinInfo currentSkin = getCurrentSkin();
        boolean initOK = false;
        if (currentSkin == null) {
            log("initCurrentSkin:" + currentSkin);
        } else {
            final File skinInstallPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
            // check skin is it available
            if (skinInstallPath == null || !skinInstallPath.exists()) {
                log("initCurrentSkin:SkinNotFoundException");
                throw new SkinNotFoundException(currentSkin);
            }
            // The resource set is reset before the MD5 check, so a failing check leaves it already
            // reset.
            ResUtil.resetResourceSet();
            // check md5 of the installed skin directory
            if (isCheckMd5() && !checkSkinMD5(currentSkin)) {
                log("initCurrentSkin:MD5NotMatchingException");
                throw new MD5NotMatchingException(currentSkin);
            }
            // Loads files from the install directory's drawable folder, e.g. /data/skin/drawable,
            // under the prefix /drawable, then loads the skin's colors.
            ResUtil.uploadResources(new File(skinInstallPath.getPath() + File.separator + "drawable"), File.separator + "drawable");
            ColorUtil.initColors(sApplication, currentSkin);
            initOK = true;
            log("initCurrentSkin: function OK");
        }
        return initOK;
    }

    private static boolean isCheckMd5() {
        // Defaults to true when no builder was given to initSkinModule.
        boolean isCheckMd5 = true;
        SkinManagerBuilder skinManagerBuilder = getSkinManagerBuilder();
        if (skinManagerBuilder != null) {
            isCheckMd5 = skinManagerBuilder.isCheckMd5();
            log("isCheckMd5:" + isCheckMd5);
        } else {
            log("isCheckMd5:" + isCheckMd5);
        }
        return isCheckMd5;
    }

    public static void refreshViews(Activity activity) {
        refreshViews(activity, true);
    }

    /**
     * {@link #refreshViews(android.app.Activity)}
     * {@code if (activity instanceof SkinModuleActivitySupport)  this function will call function #refresh of SkinModuleActivitySupport}
     *
     * @param activity
     * @param isNeedToSetOpenFlag
     */
    public static void refreshViews(Activity activity, boolean isNeedToSetOpenFlag) {
        // When the activity implements SkinModuleActivitySupport, its own refresh replaces the
        // view walk; otherwise the decor view tree is walked. The flag is set once either way: in
        // the second case the view overload sets it through the decor view's context. A null
        // activity does nothing.
        if (activity != null) {
            if (activity instanceof SkinModuleActivitySupport) {
                if (isNeedToSetOpenFlag) {
                    setFlagAllOpen(activity);
                }
                SkinModuleActivitySupport acc = (SkinModuleActivitySupport) activity;
                acc.refresh();
            } else {
                View root = activity.getWindow().getDecorView();
                refreshViews(root, isNeedToSetOpenFlag);
            }
        }
    }

    public static void refreshViews(View rootView) {
        refreshViews(rootView, true);
    }

    /**
     * refresh every view under rootView which implements {@link NLActionRefresh}
     *
     * @param rootView
     */
    public static void refreshViews(View rootView, boolean isNeedToSetOpenFlag) {
        log("refreshViews:rootView[" + rootView + "] isNeedToSetOpenFlag[" + isNeedToSetOpenFlag + "]");
        // Sets the flag through the root view's context, then hands every view that
        // ViewUtil.everyView visits to refresh. refresh ignores views that do not implement
        // NLActionRefresh.
        if (rootView != null) {
            if (isNeedToSetOpenFlag) {
                setFlagAllOpen(rootView.getContext());
            }
            ViewUtil.everyView(rootView, new ViewUtil.EveryViewListener() {

                @Override
                public boolean actionIn(View view) {
                    SkinManager.refresh(view);
                    return true;
                }
            });
        }
    }

    /**
     * Resolves an Activity either directly or from a View's context. A context that is not itself
     * an Activity, or an Application that does not implement SkinModuleAppSupport, leaves the flag
     * unchanged.
     */
    private static void setFlagAllOpen(Object activityOrView) {
        log("setFlagAllOpen:" + activityOrView);
        if (activityOrView != null) {
            Activity activity = null;
            if (activityOrView instanceof View) {
                View view = (View) activityOrView;
                Context context = view.getContext();
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
            } else if (activityOrView instanceof Activity) {
                activity = (Activity) activityOrView;
            }

            if (activity != null) {
                Application application = activity.getApplication();
                if (application instanceof SkinModuleAppSupport) {
                    SkinModuleAppSupport app = (SkinModuleAppSupport) application;
                    app.setAllRefreshFlagOpen();
                }
            }
        }
    }

    public static void refresh(View view) {
        log("refresh:" + view);
        if (view instanceof NLActionRefresh) {
            NLActionRefresh refreshable = (NLActionRefresh) view;
            refreshable.refresh();
        }
    }

    /**
     * Returns false for a null skin, a null md5, or an install path that is missing or not a
     * directory. Otherwise MD5Util compares the whole install directory against the skin's md5.
     */
    private static boolean checkSkinMD5(SkinInfo skinInfo) {
        boolean result = false;
        if (skinInfo == null) {
            log("checkSkinMD5:" + skinInfo + "[" + result + "]");
            return result;
        }
        final String md5 = skinInfo.getMd5();
        if (md5 == null) {
            log("checkSkinMD5:" + skinInfo + "[" + result + "]");
            return result;
        }
        final File skinInstallPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
        if (skinInstallPath == null || !skinInstallPath.exists() || !skinInstallPath.isDirectory()) {
            log("checkSkinMD5:" + skinInfo + "[" + result + "]");
            return result;
        }
        result = MD5Util.checkFileMD5(skinInstallPath, skinInfo.getMd5());
        log("checkSkinMD5:" + skinInfo + "[" + result + "]");
        return result;
    }

    /**
     * delete the skin which have been download <br/>
     *
     * @param skinInfo
     */
    public static void deleteDownloadedSkin(SkinInfo skinInfo) {
        log("deleteDownloadedSkin:" + skinInfo);
        // Removes only the downloaded zip and leaves installed files in place; the result of
        // delete is ignored.
        final File downloadPath = ThemeFileUtil.getSkinZipFile(sApplication, skinInfo);
        if (downloadPath != null && downloadPath.exists()) {
            downloadPath.delete();
        }
    }

    /**
     * delete the install skin which have been downloaded and unzip <br/>
     */
    public static void deleteInstalledSkin() {
        // A directory install path goes through ThemeFileUtil.deleteAllInDir, and a plain file is
        // deleted directly. In either case, even when nothing exists, setCurrentNull then clears
        // the current skin, which saves null and cleans ResUtil data.
        final File installPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
        log("deleteInstalledSkin:" + installPath);
        if (installPath != null && installPath.exists()) {
            if (installPath.isDirectory()) {
                ThemeFileUtil.deleteAllInDir(installPath);
            } else {
                installPath.delete();
            }
        }
        setCurrentNull();
    }
}
