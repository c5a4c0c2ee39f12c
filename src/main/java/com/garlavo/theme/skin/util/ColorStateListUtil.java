/*
 * Builds NLColorStateList objects from selector XML files in the color-state-list storage
 * directory, one file per name as name plus ".xml". Lookups go by resource id, mapped to the entry
 * name when the skin module is in use, or directly by name; item colors are resolved through
 * ColorUtil and states through DrawableUtil.S_STATES_MAP. Results are cached as weak references
 * keyed by the name's hashCode under S_SYNC_OBJ, and ColorUtil.initColors calls clear so a new
 * skin's lists get rebuilt.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.util.SparseArray;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;
import com.garlavo.theme.skin.widget.NLColorStateList;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * @ClassName: ColorStateListUtil
 * @Description: 从皮肤目录中的color selector xml文件构建NLColorStateList，并做弱引用缓存
 */
public class ColorStateListUtil {
    private static final String S_ELEMENTNAMELIMIT = "item";
    private static final String S_ATTRNAMELIMIT = "android:color";
    private static final String S_FILE_END = ".xml";// 文件结尾

    /**
     * Resolved once by getColorSListPath and then kept for the life of the process; later storage
     * changes are not seen.
     */
    private static File sColorSListPat;// 文件保存路径

    private static final XmlParser.XmlParserBuilder S_COLOR_STATE_LIST_BUILDER = new XmlParser.XmlParserBuilder(
            S_ELEMENTNAMELIMIT, S_ATTRNAMELIMIT);
    private static final Object S_SYNC_OBJ = new Object();
    /**
     * Values are weak references, so an entry can vanish once no caller holds the list;
     * getCachedColorStateList removes such dead entries.
     */
    private static final SparseArray<WeakReference<NLColorStateList>> mColorStateListCache = new SparseArray<WeakReference<NLColorStateList>>();

    /**
     * @Title: isHadColorSList
     * @Description: 是否有相应的ColorStateListName资源xml文件，而资源名称只需要正常色值的selector 名称
     */
    public static boolean isHadColorSList(Context context, String colorSListName) {
        boolean bFlag = false;
        File path = getColorSListPath(context);
        // The storage must exist and be a directory, and the named file must exist and be a
        // regular file; e.g. name "btn_text" checks <storage>/btn_text.xml.
        if (path != null && path.exists() && !path.isFile()) {
            String fullPath = getFullPath(path, colorSListName);
            if (fullPath != null && fullPath.trim().length() > 0) {
                File file = new File(fullPath);
                if (file != null && file.exists() && file.isFile()) {
                    bFlag = true;
                }
            }
        }
        return bFlag;
    }

    private static File getColorSListPath(Context context) {
        if (sColorSListPat == null) {
            sColorSListPat = ThemeFileUtil.getColorSListStorage(context);
        }
        return sColorSListPat;
    }

    private static String getFullPath(File path, String resourceName) {
        String fullPath = null;
        if (path != null && path.exists() && resourceName != null) {
            fullPath = path.getPath() + File.separator + resourceName + S_FILE_END;
        }
        return fullPath;
    }

    /**
     * @Title: getColorStateList
     * @Description: 按资源id获取皮肤中的color selector，没有则返回null
     */
    public static NLColorStateList getColorStateList(Context context, int id) {
        // Without the skin module in use this returns null at once.
        if (SkinManager.isUseSkinModule()) {
            Res res = ResUtil.getIdResource(context.getResources(), id);
            if (res != null && ResType.color == res.getType()) {
                String resourceName = res.getName();
                // The name is copied out before recycle, and every path that obtained a Res
                // recycles it before returning.
                res.recycle();
                if (isHadColorSList(context, resourceName)) {
                    return getColorStateList(context, resourceName);
                }
            } else if (res != null) {
                res.recycle();
            }
        }
        return null;
    }

    /**
     * @Title: getColorStateList
     * @Description: 按名称获取皮肤路径下的color selector，没有对应xml文件则返回null
     */
    public static NLColorStateList getColorStateList(Context context, String colorSListName) {
        NLColorStateList rtnSelector = null;
        // 先取缓存，没有则从文件解析
        NLColorStateList nlColorList = getCachedColorStateList(getKey(colorSListName));
        // A cached list is returned without touching the file system, so a changed xml file is
        // only reread after clear or after the weak entry is collected.
        if (nlColorList != null) {
            return nlColorList;
        } else {
            // 获取文件路径
            File path = getColorSListPath(context);
            if (path != null && path.exists()) {
                String fullPath = getFullPath(path, colorSListName);
                if (fullPath != null && fullPath.trim().length() > 0) {
                    File file = new File(fullPath);
                    if (file.exists()) {
                        Selector resultList = XmlParser.parser(file, S_COLOR_STATE_LIST_BUILDER);
                        rtnSelector = buildColorStateList(context, resultList);
                        // A null build result is also stored, but its weak reference is already
                        // empty, so the next lookup deletes it and parses the file again.
                        putCachedNLColorStateList(getKey(colorSListName), rtnSelector);// 保存相关资源
                    }
                }
            }
        }
        return rtnSelector;
    }

    /**
     * 由解析出的selector条目构建NLColorStateList
     * 
     * @param context
     * @param resultList
     * @return 没有条目时返回null
     */
    private static NLColorStateList buildColorStateList(Context context, Selector resultList) {
        // Entries that resolve to no color are skipped with continue and left out of the built
        // list.
        StateListItem[] itemInfos = resultList.getItems();
        // Parallel arrays sized for every item; count tracks how many items actually resolved.
        // Example: three items with the middle one unresolved give count 2 and arrays holding
        // items 0 and 2.
        int listItemSize = itemInfos.length;
        if (listItemSize > 0) {
            int[] colors = new int[listItemSize];
            int[][] resources = new int[listItemSize][];
            int count = 0;
            for (int j = 0; j < listItemSize; j++) {
                StateListItem item = itemInfos[j];
                String resourceName = item.getDrawableName();
                // 色值对应的不只是有name，还有id及其他字符串，所以需要进行截取处理
                String realResourceName = ColorUtil.coverToResName(resourceName);
                int color;
                // Resolution order: literal "#..." via Color.parseColor, "@android:color/" from
                // the android package, a name in the skin color table, then the app's own color;
                // the two resource lookups skip the item when the id is 0.
                if (resourceName.startsWith(ColorUtil.S_COLOR_HEADER)) {
                    // 十六进制色值
                    color = ColorUtil.converHexInt(resourceName);
                } else if (resourceName.startsWith(ColorUtil.S_COLOR_HEADER_ID_ANDROID)) {
                    // 系统色值
                    int colorDefault = ResUtil.getIdUseName(context, ResType.color.toString(), realResourceName,
                            ColorUtil.S_PACKAGENAME_DEFAULT);
                    if (colorDefault == 0) {
                        continue;
                    }
                    color = context.getResources().getColor(colorDefault);
                } else if (ColorUtil.isHadColor(realResourceName)) {
                    // 皮肤中存在该色值
                    color = ColorUtil.getSkinColor(realResourceName);
                } else {
                    int defaultId = ResUtil.getIdUseName(context, ResType.color.toString(), realResourceName,
                            context.getPackageName());
                    if (defaultId == 0) {// 保证资源传入值为存在的
                        continue;
                    }
                    color = context.getResources().getColor(defaultId);
                }
                colors[count] = color;
                StatesParam[] sParams = item.getStates();
                int[] sParam = new int[sParams.length];
                for (int i = 0; i < sParams.length; i++) {
                    // A switcher equal to "true", ignoring case, keeps the state id positive and
                    // anything else negates it, the form Android state sets use for a state that
                    // must be off; e.g. pressed with "false" stores the negative pressed id.
                    Integer is = DrawableUtil.S_STATES_MAP.get(sParams[i].getState());
                    boolean res = false;
                    try {
                        res = Boolean.valueOf(sParams[i].getSwitcher());
                    } catch (Exception e) {
                        res = false;
                    } // 保证不报错
                    if (is == null) {
                        continue;
                    }
                    sParam[i] = res ? is : -is;
                }
                resources[count++] = sParam;
            }
            // Zero resolved items yield null rather than an empty list; otherwise both arrays are
            // trimmed to count so states stay paired with their colors by index.
            return count == 0 ? null
                    : new NLColorStateList(Arrays.copyOf(resources, count), Arrays.copyOf(colors, count));
        }
        return null;
    }

    private static NLColorStateList getCachedColorStateList(int key) {
        // Lookup and removal share one lock with put and clear, so a dead entry cannot be deleted
        // while another thread stores a fresh one.
        synchronized (S_SYNC_OBJ) {
            WeakReference<NLColorStateList> wr;
            if ((wr = mColorStateListCache.get(key)) != null) {
                NLColorStateList entity;
                if ((entity = wr.get()) != null) {
                    return entity;
                } else {
                    mColorStateListCache.delete(key);
                }
            }
        }

        return null;
    }

    private static void putCachedNLColorStateList(int key, NLColorStateList selectorDrawable) {
        synchronized (S_SYNC_OBJ) {
            mColorStateListCache.put(key, new WeakReference<NLColorStateList>(selectorDrawable));
        }
    }

    public static void clear() {
        synchronized (S_SYNC_OBJ) {
            // Called by ColorUtil.initColors before the color table is rebuilt, so lists holding
            // the old skin's colors are not reused.
            mColorStateListCache.clear();
        }
    }

    /**
     * 获取key
     * 
     * @param drawableName
     * @return 名称的hashCode，名称为null时为0
     */
    private static int getKey(String drawableName) {
        return drawableName == null ? 0 : drawableName.hashCode();
    }
}
