/*
 * Swaps a PathClassLoader for an NLPathClassLoader built from the app's package resource path, the
 * external storage directory and the views map from ViewsReader; any null input or other loader
 * type is returned unchanged.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.theme.nlviews.ViewsReader;
import com.garlavo.theme.skin.NLPathClassLoader;

import dalvik.system.PathClassLoader;

public class ClassLoaderHelper {

    public static ClassLoader coverToNlClassLoader(Context context, ClassLoader initLoader) {
        if (context == null || initLoader == null) {
            return initLoader;
        }
        if (initLoader instanceof PathClassLoader) {
            String packageRes = context.getPackageResourcePath();
            String sdcard = Environment.getExternalStorageDirectory().toString();
            if (packageRes != null && sdcard != null) {
                return NLPathClassLoader.getInstance(packageRes, sdcard, initLoader,
                        ViewsReader.getViewsMap(context));
            }
        }
        return initLoader;
    }
}
