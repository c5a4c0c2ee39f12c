/*
 * Base holder storing one background resource id, 0 unless passed to the constructor or setter;
 * the image and text holders extend it.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLViewResHolder implements NLReadableResHolder {

	/**
	 * 保存背景图资源id
	 */
	private int mBackgroundResId;

	public NLViewResHolder() {
		super();
	}

	public NLViewResHolder(final int backgroundResId) {
		super();
		mBackgroundResId = backgroundResId;
	}

	public int getBackgroundResId() {
		return mBackgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.mBackgroundResId = backgroundResId;
	}


}
