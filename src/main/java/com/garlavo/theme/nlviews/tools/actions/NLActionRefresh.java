/*
 * Single-method contract whose refresh() the NL views delegate to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.tools.actions;

public interface NLActionRefresh {
	public void refresh();
}
