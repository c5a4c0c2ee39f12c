/*
 * Marks an image view as refreshable and as exposing an NLImageViewResHolder with background and
 * image ids.
 */
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;

public interface NLReadableImageView extends NLActionRefresh,
		NLActionHolder<NLImageViewResHolder> {

}
