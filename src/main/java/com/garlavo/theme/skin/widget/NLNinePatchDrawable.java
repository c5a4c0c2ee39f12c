package com.garlavo.theme.skin.widget;

import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;

/**
 * 记录id的NinePatchDrawable
 * <br>Wraps a {@link NinePatchDrawable} (drawing, padding and size pass through to it) and
 * implements {@link NLWidgetIdReadable}, like {@link NLBitmapDrawable}.
 */
public class NLNinePatchDrawable extends DrawableWrapper implements NLWidgetIdReadable {

	private final int mId;

	private NLNinePatchDrawable(NinePatchDrawable drawable, int id) {
		super(drawable);
		mId = id;
	}

	/**
	 * @param drawable the nine-patch to wrap
	 * @param resId    the resource id it was loaded for
	 */
	public static NLNinePatchDrawable newInstance(NinePatchDrawable drawable, int resId) {
		return new NLNinePatchDrawable(drawable, resId);
	}

	@Override
	public int getId() {
		return mId;
	}
}
