package com.garlavo.theme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garlavo.theme.S;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.SkinFile;
import com.garlavo.theme.skin.util.ColorStateListUtil;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.DrawableUtil;
import com.garlavo.theme.skin.widget.NLBitmapDrawable;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Resource lookups for the skin module: app resource ids to names, the set of resources the
 * installed skin holds ("/drawable/&lt;entry&gt;"), and drawables read from the skin storage.
 */
public class ResUtil {

	private static final String S_XML_END = ".xml";
	private static final Object S_SYNC_OBJ = new Object();

	/** short paths without extension of the skin's resources, e.g. "/drawable/btn_ok" */
	private static Set<String> sResourceSet;
	/** bitmaps decoded from skin files, by full path; each caller gets its own drawable */
	private static HashMap<String, Bitmap> sBitmapCache;

	/**
	 * @return the resource id that the android-namespace attribute attrName references, or 0
	 */
	public static int getResourceId(AttributeSet attrs, String attrName) {
		return attrs == null ? 0 : attrs.getAttributeResourceValue(S.S_ANDROID_NAMESPACE, attrName, 0);
	}

	/**
	 * @return a pooled Res (recycle it after use) with the type and bare entry name of id, or
	 *         null when id is unknown or is neither a drawable nor a color
	 */
	public static Res getIdResource(Resources res, int id) {
		if (res == null || id == 0) {
			return null;
		}
		try {
			final ResType type = ResType.valueOf(res.getResourceTypeName(id));
			return Res.obtain(type, res.getResourceEntryName(id), id);
		} catch (Resources.NotFoundException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return the id of the resource type/name in package pkg, or 0 when there is none
	 */
	public static int getIdUseName(Context context, String type, String name, String pkg) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, pkg);
	}

	/**
	 * @param shortPathNoExt e.g. "/drawable/btn_ok"
	 * @return true when the loaded skin holds that resource
	 */
	public static boolean isContainsResource(String shortPathNoExt) {
		synchronized (S_SYNC_OBJ) {
			return sResourceSet != null && sResourceSet.contains(shortPathNoExt);
		}
	}

	/**
	 * Adds prefix + "/" + name without extension of every file in dir to the resource set; a
	 * missing dir adds nothing.
	 */
	public static void uploadResources(File dir, String prefix) {
		final File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		synchronized (S_SYNC_OBJ) {
			initData();
			for (File file : files) {
				sResourceSet.add(prefix + File.separator + ThemeFileUtil.getFileNameNoExtrnal(file));
			}
		}
	}

	/**
	 * @return a new drawable from the skin file at fullPath (a selector for "*.xml", else an
	 *         image), or null when there is no such file or it cannot be read
	 */
	public static Drawable getDrawableFromStorage(Context context, String fullPath, Res res) {
		if (fullPath == null || !new File(fullPath).isFile()) {
			return null;
		}
		final SkinFile file = new SkinFile(fullPath);
		if (fullPath.endsWith(S_XML_END)) {
			return DrawableUtil.getDrawableFromXml(context, file);
		}
		synchronized (S_SYNC_OBJ) {
			final Bitmap cached = sBitmapCache == null ? null : sBitmapCache.get(fullPath);
			if (cached != null && res != null) {
				return new NLBitmapDrawable(context.getResources(), cached, res.getId());
			}
		}
		final Drawable drawable;
		try {
			drawable = DrawableUtil.decodeDrawableFromFile(context, file, res);
		} catch (Exception e) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			synchronized (S_SYNC_OBJ) {
				initData();
				sBitmapCache.put(fullPath, ((BitmapDrawable) drawable).getBitmap());
			}
		}
		return drawable;
	}

	public static void clearDrawableCache() {
		synchronized (S_SYNC_OBJ) {
			if (sBitmapCache != null) {
				sBitmapCache.clear();
			}
		}
	}

	/**
	 * Empties the resource set before a skin is loaded.
	 */
	public static void resetResourceSet() {
		synchronized (S_SYNC_OBJ) {
			if (sResourceSet != null) {
				sResourceSet.clear();
			}
		}
	}

	/**
	 * Makes the resource set and the bitmap cache ready.
	 */
	public static void initData() {
		synchronized (S_SYNC_OBJ) {
			if (sResourceSet == null) {
				sResourceSet = new HashSet<String>();
			}
			if (sBitmapCache == null) {
				sBitmapCache = new HashMap<String, Bitmap>();
			}
		}
	}

	/**
	 * Drops every loaded skin resource: the resource set, the bitmaps, the skin colours and the
	 * colour state lists.
	 */
	public static void cleanData() {
		synchronized (S_SYNC_OBJ) {
			sResourceSet = null;
			sBitmapCache = null;
		}
		ColorUtil.resetColorUtil();
		ColorStateListUtil.clear();
	}
}
