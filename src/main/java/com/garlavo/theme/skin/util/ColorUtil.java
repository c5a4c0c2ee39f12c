/*
 * Keeps a static table from skin color names to ARGB ints and answers lookups from it, preferring
 * skin colors over the app's own. initColors clears ColorStateListUtil's cache, then parser walks
 * the skin color storage, collects name-to-value strings from each file's color elements, and
 * converMap resolves those strings in two passes into sColorMap. The table stays null until a
 * non-empty parse, and resetColorUtil drops it, after which isHadColor reports false and
 * getSkinColor(String) returns opaque black.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.graphics.Color;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.interfaces.EveryFileListener;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ColorUtil {
    public static final int S_COLOR_DEFAULT = 0xFF000000;
    public static final String S_COLOR_HEADER = "#";
    public static final String S_COLOR_HEADER_ID = "@color/";
    public static final String S_COLOR_HEADER_ID_ANDROID = "@android:color/";
    public static final String S_PACKAGENAME_DEFAULT = "android";

    public static final int S_HEX = 16;

    public static final String S_COLORFILTER_NAME = "color";
    public static final String S_COLORFILTER_ATTR = "name";

    /**
     * Null until the first non-empty parse; initMap reuses it by clearing rather than replacing.
     */
    private static HashMap<String, Integer> sColorMap;

    public static boolean isHadColor(String key) {
        if (key == null || sColorMap == null) {
            return false;
        }
        return sColorMap.containsKey(key);
    }

    /**
     * 从皮肤色值表中取色值，色值表未建立时返回默认黑色
     * 
     * @return
     */
    public static int getSkinColor(String key) {
        if (key != null && sColorMap != null) {
            // Assumes the key is present; callers such as ColorStateListUtil and converMap check
            // with isHadColor or containsKey first.
            return sColorMap.get(key).intValue();
        }
        return S_COLOR_DEFAULT;
    }

    /**
     * 获取对应的该id皮肤包中的色值
     * 
     * @param context
     * @param id
     * @return
     */
    public static int getSkinColor(Context context, int id) {
        Res res = ResUtil.getIdResource(context.getResources(), id);
        final int color;
        if (res != null) {
            String name = res.getName();
            // A skin color with the same entry name overrides the app's; otherwise the app
            // resource value is returned.
            if (isHadColor(name)) {
                color = getSkinColor(name);
            } else {
                color = context.getResources().getColor(id);
            }
        } else {
            color = context.getResources().getColor(id);
        }
        if (res != null) {
            res.recycle();
        }
        return color;
    }

    /**
     * 清空ColorStateListUtil缓存并重新建立色值表
     */
    public static void initColors(final Context context, SkinInfo skinInfo) {
        // skinInfo未使用
        ColorStateListUtil.clear();
        parser(context, ThemeFileUtil.getColorStorage(context));
    }

    /**
     * 解析色值目录下的文件并建立色值表
     * 
     * @param context
     * @param colorPath
     */
    private static void parser(final Context context, final File colorPath) {
        if (colorPath == null) {
            return;
        }
        final HashMap<String, String> map = new HashMap<String, String>();
        ThemeFileUtil.everyFileIn(colorPath, getCompartor(), new EveryFileListener() {

            @Override
            public boolean everyFileIn(File file) {
                // For directories the listener returns true only for one named like the root
                // storage directory; each file is parsed into the shared map, keyed by the name
                // attribute of its color elements.
                if (file.isDirectory()) {
                    return file.getName().equals(colorPath.getName());
                }
                XmlParser.parser(file, S_COLORFILTER_NAME, S_COLORFILTER_ATTR, map);
                return true;
            }
        });
        // Resolution runs once after all files are read, so a reference can point to a color
        // defined in another file.
        converMap(context, map);
    }

    /**
     * 按文件名长度排序，短的在前，null在最后
     * 
     * @return
     */
    private static Comparator<File> getCompartor() {
        return new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                }
                // Orders by name length only: "a.xml" (5) sorts before "colors.xml" (10), and
                // equal lengths compare as 0 whatever the names.
                if (lhs.getName().length() < rhs.getName().length()) {
                    return -1;
                } else if (lhs.getName().length() > rhs.getName().length()) {
                    return 1;
                }
                return 0;
            }
        };
    }

    /**
     * 完成所有对应的色值表
     * 
     * @param context
     * 
     * @param map
     */
    private static void converMap(Context context, HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        int mapSize = map.size();
        // A null or empty map returns before initMap, so any table from an earlier parse stays as
        // it was.
        if (mapSize <= 0) {
            return;
        }
        initMap();
        // 第一遍：十六进制色值与系统色值
        Set<String> keySet = map.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            String key = it.next();
            String value = map.get(key);
            // Pass one stores literal "#" colors and system colors from the android package,
            // skipping system names that resolve to id 0; values with any other prefix wait for
            // pass two or are dropped.
            if (value.startsWith(S_COLOR_HEADER)) {
                sColorMap.put(key, converHexInt(value));
            } else if (value.startsWith(S_COLOR_HEADER_ID_ANDROID)) {
                String realResourceId = coverToResName(value);
                int colorDefault = ResUtil.getIdUseName(context, ResType.color.toString(), realResourceId,
                        ColorUtil.S_PACKAGENAME_DEFAULT);
                if (colorDefault == 0) {
                    continue;
                }
                int color = context.getResources().getColor(colorDefault);
                sColorMap.put(key, color);
            }
        }
        // 第二遍：引用应用内或皮肤中的色值
        keySet = map.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            String key = it.next();
            String value = map.get(key);
            // Pass two handles "@color/" references: if the app defines the name,
            // getSkinColor(context, id) gives the skin's value or else the app's; otherwise only a
            // name already in the table is used. Example: title="@color/bg", bg="#FF0000", no app
            // color bg gives title 0xFFFF0000.
            if (value.startsWith(S_COLOR_HEADER_ID)) {
                String realResourceId = coverToResName(value);
                int colorId = ResUtil.getIdUseName(context, "color", realResourceId,
                        context.getPackageName());
                int color = 0;
                if (colorId == 0) {
                    if (sColorMap != null && sColorMap.containsKey(realResourceId)) {
                        color = sColorMap.get(realResourceId).intValue();
                    } else {
                        continue;
                    }
                } else {
                    color = getSkinColor(context, colorId);
                }
                sColorMap.put(key, color);

            }
        }
    }

    public static String coverToResName(String realResourceName) {
        if (realResourceName != null) {
            // Strips one known prefix: "@color/bg" becomes "bg", "@android:color/white" becomes
            // "white"; other strings and null come back unchanged.
            if (realResourceName.startsWith(S_COLOR_HEADER_ID)) {
                realResourceName = realResourceName.replace(S_COLOR_HEADER_ID, "");
            } else if (realResourceName.startsWith(S_COLOR_HEADER_ID_ANDROID)) {
                realResourceName = realResourceName.replace(S_COLOR_HEADER_ID_ANDROID, "");
            }
        }
        return realResourceName;
    }

    private static void initMap() {
        if (null == sColorMap) {
            sColorMap = new HashMap<String, Integer>();
        } else {
            sColorMap.clear();
        }
    }

    public static void resetColorUtil() {
        if (sColorMap != null) {
            sColorMap = null;
        }
    }

    public static int converHexInt(String hex) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse; e.g.
        // "#80FF0000" gives red at alpha 0x80.
        return Color.parseColor(hex);
    }
}
