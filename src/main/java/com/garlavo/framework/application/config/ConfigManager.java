/*
 * Keeps one process-wide ContainerConfig in a static field and answers lookups of params, pages
 * and tabs against it. A config gets in either by running a ContainerConfigParser over an asset
 * path or by installing one restored from a Parcel, and getParcelableConfig hands the same object
 * back for saving. Every accessor dereferences sConfig directly, so one of the load methods must
 * run before any other call. Param lookups merge global, page and caller-supplied params, then
 * expand ${name} placeholders against the merged map.
 */
package com.garlavo.framework.application.config;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigManager {

    private static ContainerConfig sConfig;

    private ConfigManager() {

    }

    /**
     * With clear true the file is parsed into a fresh config that replaces all earlier loads; with
     * false it merges into the current one, overriding matching keys, page ids and tab groups. In
     * the clear case a parse that throws leaves sConfig unchanged, because it is assigned only
     * afterwards.
     */
    public static void load(ContainerConfigParser parser, String config, boolean clear) {
        ContainerConfig newConfig = clear ? new ContainerConfig() : sConfig;
        parser.parse(config, newConfig);
        sConfig = newConfig;
    }

    public static void load(Parcelable config) {
        sConfig = (ContainerConfig) config;
    }

    public static Parcelable getParcelableConfig() {
        return sConfig;
    }

    // Params

    public static String getValue(String key, boolean local) {
        // local true reads the global map as stored, with no placeholder expansion; local false
        // expands placeholders against the global params.
        return local ? (sConfig.params != null ? sConfig.params.get(key) : null) : getValue(key);
    }

    public static String getValue(String key) {
        return getValue(key, sConfig.params);
    }

    public static String getValue(String key, String pageId) {
        // The single empty array fails the length-2 check, so only global and page params are
        // merged.
        return getValue(key, pageId, new String[][]{new String[0]});
    }

    /**
     * Later sources override earlier ones: global params, then the page's params, then each
     * two-element {key, value} pair, so global a=1, page a=2 and pair {"a","3"} resolve a to 3;
     * arrays of other lengths are ignored.
     */
    public static String getValue(String key, String pageId, String[]... params) {
        HashMap<String, String> finalParams = null;

        if (sConfig.params != null) {
            if (finalParams == null) {
                finalParams = new HashMap<String, String>();
            }
            finalParams.putAll(sConfig.params);
        }
        if (pageId != null && sConfig.pages != null) {
            Page page = sConfig.pages.get(pageId);
            if (page != null && page.params != null) {
                if (finalParams == null) {
                    finalParams = new HashMap<String, String>();
                }
                finalParams.putAll(page.params);
            }
        }
        if (params != null && params.length > 0) {
            for (String[] param : params) {
                if (param != null && param.length == 2) {
                    if (finalParams == null) {
                        finalParams = new HashMap<String, String>();
                    }
                    finalParams.put(param[0], param[1]);
                }
            }
        }
        return getValue(key, finalParams);
    }

    /**
     * Null map or missing key gives null; values of three characters or fewer come back unchanged,
     * since the shortest placeholder, ${x}, has four.
     */
    public static String getValue(String key, HashMap<String, String> params) {
        if (params == null) return null;

        String value = params.get(key);
        if (value == null) return null;

        int length = value.length();
        if (length > 3) {
            StringBuffer result = new StringBuffer(length * 2);
            StringBuffer buffer = new StringBuffer(length);
            char ch0, ch1, tch;

            for (int i = 0; i < length; i++) {
                ch0 = value.charAt(i);
                // A placeholder needs "${", a non-'}' character after it and at least four
                // characters from i; "${}" and shorter tails are copied literally.
                if (ch0 == '$' && i < length - 3 && (ch1 = value.charAt(i + 1)) == '{' && value.charAt(i + 2) != '}') {
                    buffer.setLength(0);
                    for (int n = i + 2; n < length; n++) {
                        tch = value.charAt(n);
                        if (tch == '}') {
                            // Resolved recursively against the same map, so placeholders in the
                            // referenced value expand too; an unknown name expands to nothing.
                            // With host=h and url=${host}/a, url yields h/a.
                            String mValue = getValue(buffer.toString(), params);
                            if (mValue != null) {
                                result.append(mValue);
                            }
                            i = n;
                            break;
                        } else if (n < length - 1) {
                            buffer.append(tch);
                        } else {
                            result.append(ch0).append(ch1).append(buffer).append(tch);
                            return result.toString();
                        }
                    }
                } else {
                    result.append(ch0);
                }
            }
            return result.toString();
        }
        return value;
    }

    // Tabs

    public static HashMap<String, ArrayList<Tab>> getTabs() {
        return sConfig.tabs;
    }

    public static ArrayList<Tab> getTabs(String group) {
        return sConfig.tabs != null ? sConfig.tabs.get(group) : null;
    }

    // Params

    public static HashMap<String, String> getParams() {
        return sConfig.params;
    }

    public static void putParams(HashMap<String, String> params) {
        if (sConfig.params == null) {
            sConfig.params = new HashMap<String, String>();
        }
        sConfig.params.putAll(params);
    }

    public static void putParam(String key, String value) {
        if (sConfig.params == null) {
            sConfig.params = new HashMap<String, String>();
        }
        sConfig.params.put(key, value);
    }

    // Pages

    public static HashMap<String, Page> getPages() {
        return sConfig.pages;
    }

    public static Page getPage(String id) {
        return sConfig.pages == null ? null : sConfig.pages.get(id);
    }
}
