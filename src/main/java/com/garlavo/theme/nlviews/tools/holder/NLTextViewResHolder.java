/*
 * Adds a text color resource id and a color state list id to the inherited background id. The
 * no-argument constructor leaves all three ids at 0, and each id can be changed later through its
 * setter.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLTextViewResHolder extends NLViewResHolder {

	/**
	 * 字体色彩资源id
	 */
	private int mTextColorId;

	/**
	 * 字色选择器id
	 */
	private int mTextColorSListId;

	public NLTextViewResHolder() {
		super();
	}

	/**
	 * Private and reached only via this(backgroundResId) from the three-argument constructor,
	 * which then sets both color ids.
	 */
	@SuppressWarnings("unused")
	private NLTextViewResHolder(final int backgroundResId) {
		super(backgroundResId);
	}

	public NLTextViewResHolder(final int backgroundResId, final int textColorId, final int textColorSListId) {
		this(backgroundResId);
		mTextColorId = textColorId;
		mTextColorSListId = textColorSListId;
	}

	public int getTextColorId() {
		return mTextColorId;
	}

	public void setTextColorId(int textColorId) {
		this.mTextColorId = textColorId;
	}

	public int getTextColorSListId() {
		return mTextColorSListId;
	}

	public void setTextColorSListId(int textColorSListId) {
		this.mTextColorSListId = textColorSListId;
	}
}
