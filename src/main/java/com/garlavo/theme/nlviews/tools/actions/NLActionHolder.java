/*
 * Generic accessor for the resource holder bound to a view, typed by the kind of holder.
 */
package com.garlavo.theme.nlviews.tools.actions;

import com.garlavo.theme.nlviews.tools.holder.NLReadableResHolder;

public interface NLActionHolder<T extends NLReadableResHolder> {
	/**
	 * 该view对应的ResHolder
	 */
	public T getResHolder();
}
