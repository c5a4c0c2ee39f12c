/*
 * A ColorStateList carrying a state id, which ViewUtil.methodSetTextColor copies into a text
 * holder. The two-argument constructor leaves the id at 0.
 */
package com.garlavo.theme.skin.widget;

import android.content.res.ColorStateList;

/**
 * 记录id的ColorStateList的扩展
 * <br>原本为{@link ColorStateList}
 * <br> Modify Context:
 * <br> 1. 增加了stateId属性
 */
public class NLColorStateList extends ColorStateList {
	private int mStateId;
	
	public NLColorStateList(int[][] states, int[] colors) {
		super(states, colors);
	}

	public NLColorStateList(int[][] states, int[] colors, int stateId) {
		this(states, colors);
		this.mStateId = stateId;
	}
	
	public int getStateId() {
		return mStateId;
	}

	public void setStateId(int stateId) {
		this.mStateId = stateId;
	}
}
