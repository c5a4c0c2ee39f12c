/*
 * Contract every NL view class here implements: refresh() plus getResHolder() returning its
 * NLViewResHolder.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;

public interface NLReadableView extends NLActionRefresh,
		NLActionHolder<NLViewResHolder> {

}
