/*
 * A BitmapDrawable that also carries a resource id through NLWidgetIdReadable, so
 * ViewUtil.methodSetBackgroundDrawable and methodSetImageDrawable can record which resource it
 * came from. Every constructor delegates to the matching BitmapDrawable one. Only the
 * three-argument constructor and setId assign the id.
 */
package com.garlavo.theme.skin.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * 记录id的BitmapDrawable的扩展
 * <br>原本为{@link BitmapDrawable}
 * <br> Modify Context:
 * <br> 1. 实现 {@link NLWidgetIdReadable}接口，增加id属性
 */
public class NLBitmapDrawable extends BitmapDrawable implements NLWidgetIdReadable {
	/**
	 * Stays 0 unless it is set. ViewUtil treats an id of 0 as nothing to reapply.
	 */
	private int mId;
	public NLBitmapDrawable() {
	}
	
	public NLBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}
	
	public NLBitmapDrawable(InputStream is) {
		super(is);
	}
	public NLBitmapDrawable(Resources res, InputStream is) {
		super(res, is);
	}

	public NLBitmapDrawable(Resources res, String filepath) {
		super(res, filepath);
	}

	public NLBitmapDrawable(Resources res) {
		super(res);
	}
	
	public NLBitmapDrawable(String filepath) {
		super(filepath);
	}
	
	public NLBitmapDrawable(Resources res, Bitmap bitmap) {
    	super(res, bitmap);
    }
    
	public NLBitmapDrawable(Resources res, Bitmap bitmap, int resid) {
		this(res, bitmap);
		mId = resid;
	}
	
	@Override
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
}
