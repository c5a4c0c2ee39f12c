/*
 * A Resources subclass that, while SkinManager.isUseSkinModule() is true, serves drawables, colors
 * and color state lists from skin values matched by resource name. Otherwise it falls back to the
 * normal lookup. Each override turns the id into a Res through the wrapped Resources, checks its
 * type, recycles it, and returns a skin value only when a util reports that one exists.
 * getInstance builds one instance from the first Resources and Context it receives and returns it
 * on every later call. All skin lookups hold one shared lock.
 */
package com.garlavo.theme.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.util.ColorStateListUtil;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.ViewUtil;
import com.garlavo.theme.skin.widget.NLColorStateList;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeLog;

public class NLResources extends Resources {

    /**
     * Static lock held during each id-to-skin lookup in all three overrides.
     */
    private static final Object S_SYNCOBJ = new Object();

    private static final String S_NLRESOURCES_TAG = "NLResources";

    private static NLResources sNLResourceInstance;

    private Context mContext;
    /**
     * The original Resources, used to map ids to names; the superclass is built from its assets,
     * metrics and configuration.
     */
    private Resources mResources;

    private NLResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        log("new NLResources:assets[" + assets + "]metrics[" + metrics + "]config[" + config + "]");
    }

    public static NLResources getInstance(Resources res, Context context) {
        // Once created, later calls ignore their arguments and return the first instance.
        if (sNLResourceInstance == null) {
            sNLResourceInstance = new NLResources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
            sNLResourceInstance.setContext(context);
            sNLResourceInstance.setResources(res);
            log("getInstance:sNLResourceInstance[" + sNLResourceInstance + "]");
        }
        return sNLResourceInstance;
    }

    private static void log(String str) {
        ThemeLog.i(S_NLRESOURCES_TAG, str);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Resources getResources() {
        return mResources;
    }

    public void setResources(Resources resources) {
        this.mResources = resources;
    }

    @Override
    public Drawable getDrawable(int id) {
        Drawable draw = null;
        if (SkinManager.isUseSkinModule()) {
            synchronized (S_SYNCOBJ) {
                Res res = ResUtil.getIdResource(mResources, id);
                // Both branches recycle a non-null Res, so every Res obtained here is released.
                if (res != null && ResType.drawable == res.getType()) {
                    draw = ViewUtil.getSkinDrawable(mContext, res);
                    // Recycled only after getSkinDrawable, which receives res.
                    res.recycle();
                    if (draw != null) {
                        log("getDrawable:id[" + ThemeLog.idToHex(this, id) + "] Drawable[" + draw + "]");
                        return draw;
                    }
                } else {
                    if (res != null) {
                        res.recycle();
                    }
                }
            }
        }
        // Reached when skinning is off, the id is not a drawable, or no skin drawable was found.
        draw = super.getDrawable(id);
        log("getDrawable(super):id[" + ThemeLog.idToHex(this, id) + "] Drawable[" + draw + "]");
        return draw;
    }

    @Override
    public int getColor(int id) {
        int color;
        if (SkinManager.isUseSkinModule()) {
            synchronized (S_SYNCOBJ) {
                Res res = ResUtil.getIdResource(mResources, id);
                if (res != null && ResType.color == res.getType()) {
                    String colorName = res.getName();
                    // The name is copied before recycling because res is not used afterwards.
                    res.recycle();
                    if (ColorUtil.isHadColor(colorName)) {
                        // The skin color is chosen by name alone; for example, a color resource
                        // named title_text returns the skin's title_text value.
                        color = ColorUtil.getSkinColor(colorName);
                        log("getColor:id[" + ThemeLog.idToHex(this, id) + "]color[" + ThemeLog.colorToHex(color) + "]");
                        return color;
                    }
                } else {
                    if (res != null) {
                        res.recycle();
                    }
                }
            }
        }
        color = super.getColor(id);
        log("getColor(super):id[" + ThemeLog.idToHex(this, id) + "]color[" + ThemeLog.colorToHex(color) + "]");
        return color;
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        ColorStateList sList;
        if (SkinManager.isUseSkinModule()) {
            synchronized (S_SYNCOBJ) {
                Res res = ResUtil.getIdResource(mResources, id);
                // Color state lists are resolved through resources typed as color.
                if (res != null && ResType.color == res.getType()) {
                    String color = res.getName();
                    res.recycle();
                    if (ColorStateListUtil.isHadColorSList(mContext, color)) {
                        NLColorStateList colorStateList = ColorStateListUtil.getColorStateList(mContext, color);
                        sList = colorStateList;
                        // The requested id is recorded on the returned list.
                        colorStateList.setStateId(id);
                        log("getColorStateList:id[" + ThemeLog.idToHex(this, id) + "]sList[" + sList + "]");
                        return sList;
                    }
                } else {
                    if (res != null) {
                        res.recycle();
                    }
                }
            }
        }
        // Reached when skinning is off, the id is not a color, or the skin has no list for that
        // name.
        sList = super.getColorStateList(id);
        log("getColorStateList(super):id[" + ThemeLog.idToHex(this, id) + "]sList[" + sList + "]");
        return sList;
    }
}
