/*
 * Adds an image resource id to the inherited background id; any id left unset stays 0.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLImageViewResHolder extends NLViewResHolder {

	private int mImageResId;


	/**
	 * Private, so it is reachable only through this(...) in the two-argument constructor.
	 */
	@SuppressWarnings("unused")
	private NLImageViewResHolder(final int backgroundResId) {
		super(backgroundResId);
	}

	public NLImageViewResHolder() {
		super();
	}

	public NLImageViewResHolder(final int backgroundResId, final int imageResId) {
		this(backgroundResId);
		mImageResId = imageResId;
	}

	public int getImageResId() {
		return mImageResId;
	}

	public void setImageResId(int imageResId) {
		this.mImageResId = imageResId;
	}
	
}
