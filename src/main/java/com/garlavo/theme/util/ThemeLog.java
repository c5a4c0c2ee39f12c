/*
 * Writes info-level log lines under one fixed tag, and only when logging is enabled. The flag is
 * either set directly or, on first use, read once from SkinManager's builder, falling back to
 * false when there is no builder. Helpers format resource IDs and colors as hex text for messages.
 */
package com.garlavo.theme.util;

import android.content.res.Resources;
import android.util.Log;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;

public class ThemeLog {
	public static final String S_LOG_TAG = "THEME";
	public static Boolean isNeedLog = null;
	public static void i(String info){
		if(getNeedLog() && info != null && info.toString().length() > 0){
			Log.i(S_LOG_TAG, info);
		}
	}
	
	public static void i(String callFunction,String info){
		i("[" + callFunction + "]" + info);
	}
	
	public static String idToHex(Resources res, int id){
		return res.getResourceName(id) + "(#0x" + Integer.toHexString(id) + ")";
	}
	
	public static String colorToHex(int id){
		return "#0x" + Integer.toHexString(id);
	}
	
	public static void setNeedLog(boolean need){
		isNeedLog = need;
	}
	
	/**
	 * The builder is consulted only while the flag is null. After that the cached value stays,
	 * unless setNeedLog replaces it.
	 */
	private static boolean getNeedLog(){
		if(isNeedLog == null){
			SkinManagerBuilder builder = SkinManager.getSkinManagerBuilder();
			if(builder != null){
				isNeedLog = builder.isNeedLog();
			}else{
				isNeedLog = false;
			}
		}
		
		return isNeedLog;
	}
}
