/*
 * A PathClassLoader that renames each requested class through a map before delegating to normal
 * loading. A mapped name therefore loads the mapped class in its place. getInstance keeps one
 * shared instance. It rebuilds that instance when there is none, or when the parent's hash code
 * differs from the one recorded at the last build. With a null parent, it rebuilds on every call.
 */
package com.garlavo.theme.skin;

import dalvik.system.PathClassLoader;

import java.util.HashMap;

public class NLPathClassLoader extends PathClassLoader {
	// 仅仅正式使用一个ClassLoader.
	private static NLPathClassLoader sNLPathClassLoader;
	// 用于确定是否为外部的Classloader,再决定是否更换
	private static int sSuperCode;

	private HashMap<String, String> mNlViewsMap;

	public static NLPathClassLoader getInstance(String dexPath, String librarySearchPath, ClassLoader parent,
			HashMap<String, String> nlViewsMap) {
		boolean isNewSuper = true;
		if (parent != null) {
			// Only the parent's hash code is compared; when it matches, the dexPath, library path
			// and map passed in are ignored.
			isNewSuper = sSuperCode != parent.hashCode();
		}
		if (isNewSuper || sNLPathClassLoader == null) {
			sNLPathClassLoader = new NLPathClassLoader(dexPath, librarySearchPath, parent, nlViewsMap);
			if (parent != null) {
				sSuperCode = parent.hashCode();
			}
		}
		return sNLPathClassLoader;
	}

	private NLPathClassLoader(String dexPath, String librarySearchPath, ClassLoader parent,
			HashMap<String, String> nlViewsMap) {
		super(dexPath, librarySearchPath, parent);
		this.mNlViewsMap = nlViewsMap;
	}

	@Override
	protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
		// The replaced name goes through the usual parent-first delegation of the superclass.
		return super.loadClass(replaceToNlViews(className), resolve);
	}

	public HashMap<String, String> getNlViewsMap() {
		return mNlViewsMap;
	}

	/**
	 * 进行nlViews替换.
	 */
	private String replaceToNlViews(String className) {
		if (mNlViewsMap != null && className != null && mNlViewsMap.containsKey(className)) {
			String value = mNlViewsMap.get(className);
			// A null or blank mapped value keeps the original name; for example, a.B mapped to " "
			// still loads a.B.
			if (value != null && value.trim().length() > 0) {
				return value;
			}
		}
		return className;
	}

}
