/*
 * Marks a text view as refreshable and as exposing an NLTextViewResHolder with background and text
 * color ids.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;

public interface NLReadableTextView extends NLActionRefresh,
		NLActionHolder<NLTextViewResHolder> {

}
