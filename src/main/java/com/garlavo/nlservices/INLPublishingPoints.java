/*
 * Declares resolving a playback URL from a service URL and the parameters of a publishing-point
 * request.
 */
package com.garlavo.nlservices;

import com.garlavo.nlservices.bean.NLPublishingPoints;

public interface INLPublishingPoints {

    public String getPlaybackURL(String url, NLPublishingPoints ppt);
}
