package com.garlavo.theme.nlviews;

import android.content.Context;

import com.garlavo.theme.nlviews.tools.NLReadableView;

import dalvik.system.DexFile;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * ClassName:ViewsReader <br/>
 * Function: Read DexFile to get the mapping of ".NL" Class. <br/>
 */
public class ViewsReader {

	private static final String S_PACKAGE_NAME = ViewsReader.class.getPackage().getName();
	private static final String S_PACKAGE_NAME_EXCEPT = NLReadableView.class.getPackage().getName();
	private static final String S_ANDROID_VIEW_PACKAGE = "android";
	private static final String S_NLVIEWS_HEADER = ".NL";
	private static HashMap<String, String> sMap;
	
	/**
	 * getViewsMap:Get the mapping of ".NL" Class.
	 * @param context
	 * @return mapping from the android view class name to the matching ".NL" class name
	 */
	public static HashMap<String, String> getViewsMap(Context context) {
		// An empty map counts as unbuilt, so a failed scan is retried on every call.
		if (sMap != null && sMap.size() > 0) {
			return sMap;
		}
		initNlViewsMap(context);
		return sMap;
	}

	private static void initNlViewsMap(Context context) {
		try {
			// The map is replaced before the scan, so a failure leaves it empty rather than null.
			sMap = new HashMap<String, String>();
			String apkPath = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0).sourceDir;
			DexFile df = new DexFile(apkPath);
			for (Enumeration<String> iter = df.entries(); iter.hasMoreElements();) {
				String name = iter.nextElement();
				parser(name);
			}
		} catch (Exception e) {
		}
	}

	private static void parser(String name) {
		if (name == null || name.trim().length() <= 0){
			return;
		}
		// Classes in the interfaces package share the nlviews prefix, so they must be tested first
		// or they would be mapped too.
		if(name.startsWith(S_PACKAGE_NAME_EXCEPT)){
			/**
        	 * 跳过接口包
        	 */
		}else if(name.startsWith(S_PACKAGE_NAME)){
			// Swaps the package prefix for "android", e.g.
			// com.garlavo.theme.nlviews.widget.NLButton becomes android.widget.NLButton, then
			// ".NL" becomes ".", giving android.widget.Button.
			String key = name.replace(S_PACKAGE_NAME, S_ANDROID_VIEW_PACKAGE);
			if (key.contains(S_NLVIEWS_HEADER)) {
				key = key.replace(S_NLVIEWS_HEADER, ".");
			} else{
				// Classes without ".NL" in the name are not mapped.
				return;
			}
			sMap.put(key, name);
		}
	}
}
