/*
 * Static wrapper over one private SharedPreferences file that stores string and boolean values.
 * init must be called with a context before any other method; the preferences object is then
 * opened lazily on first use and cached for the process. A null key is treated as absent: it is
 * never written, and reads return the default or false.
 */
package com.garlavo.android.pivottv.account.twitter;

import android.content.Context;
import android.content.SharedPreferences;

class DateUtil {
	
	/**
	 * The constant's value is also the name of the preferences file, so changing it orphans
	 * everything already saved.
	 */
	private static final String S_PIVOT_SHAREDPREFERENCES_MAIN_DATEBASE_NAME = "S_PIVOT_SHAREDPREFERENCES_MAIN_DATEBASE_NAME";
	
	private static SharedPreferences sSharedPreferences;
	private static Context sAppContext;
	
	static void init(Context appContext) {
		if (appContext == null) {
			throw new NullPointerException("App context must not be null !!!");
		}
		sAppContext = appContext;
	}
	
	/**
	 * Throws if init has not run; otherwise opens the file once in MODE_PRIVATE and returns the
	 * same instance on every later call.
	 */
	static SharedPreferences getSharedPreferences() {
		if (sAppContext == null) {
			throw new NullPointerException("Must call the method \"init\" to create this messager's instance before !!!");
		}
		if (sSharedPreferences == null) {
			sSharedPreferences = sAppContext.getSharedPreferences(S_PIVOT_SHAREDPREFERENCES_MAIN_DATEBASE_NAME, 
				Context.MODE_PRIVATE);
		}
		return sSharedPreferences;
	}
	
	static void save(String key, String value) {
		if (key == null) return;
		// commit writes synchronously and blocks the caller until the write finishes; a null value
		// is passed straight to putString.
		getSharedPreferences().edit().putString(key, value).commit();
	}
	
	/**
	 * Removes every key in the file, not only those written by one caller.
	 */
	static void clear() {
		getSharedPreferences().edit().clear().commit();
	}
	
	static void save(String key, boolean value) {
		if (key == null) return;
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}
	
	static String getString(String key, String defaultValue) {
		if (key == null) return defaultValue;
		return getSharedPreferences().getString(key, defaultValue);
	}
	
	static boolean getBoolean(String key, boolean defaultValue) {
		if (key == null) return defaultValue;
		return getSharedPreferences().getBoolean(key, defaultValue);
	}
	
	static boolean contains(String key) {
		if (key == null) return false;
		return getSharedPreferences().contains(key);
	}
	
}
