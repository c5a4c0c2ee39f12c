/*
 * Empty marker type that bounds the holder type parameter of NLActionHolder.
 */
package com.garlavo.theme.nlviews.tools.holder;

public interface NLReadableResHolder {

}
