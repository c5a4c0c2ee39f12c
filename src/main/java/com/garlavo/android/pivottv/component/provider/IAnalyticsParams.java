package com.garlavo.android.pivottv.component.provider;

/**
 * An interface used for the tracker call.
 */
public interface IAnalyticsParams {

}
