/*
 * Builds image URLs from three config values by appending a variant suffix to a sequence id and
 * passing the result as the image substitution. The phone flag chooses between _iphone and _ipad
 * suffixes; the item, doc and big doc posters always use an _ipad variant.
 */
package com.garlavo.android.pivottv.util;

import com.garlavo.framework.application.config.ConfigManager;

public class ImageUtil {

    /**
     * e.g. sequence 'S1' on a phone gives the image value 'S1_iphone.jpg'.
     */
    public static String getDlImageUrl(String sequence, boolean isPhone) {
        return ConfigManager.getValue("dlImageUrl", null,
                                      new String[][]{{"image", sequence + (isPhone ? "_iphone.jpg" : "_ipad.jpg")}});
    }

    public static String getListPosterFeedUrl(String sequence, boolean isPhone) {
        return ConfigManager.getValue("catePosterFeedUrl", null,
                                      new String[][]{{"image", sequence + (isPhone ? "_iphone_cb.jpg" : "_ipad_cb.jpg")}});
    }

    /**
     * e.g. 'S1' on a tablet gives 'S1_ipad_eb.jpg', substituted into commonPosterFeedUrl.
     */
    public static String getCommonPosterFeedUrl(String sequence, boolean isPhone) {
        return getCommonPosterFeedUrl(sequence + (isPhone ? "_iphone_eb.jpg" : "_ipad_eb.jpg"));
    }

    private static String getCommonPosterFeedUrl(String image) {
        return ConfigManager.getValue("commonPosterFeedUrl", null,
                                      new String[][]{{"image", image}});
    }

    public static String getItemImageUrl(String sequence) {
        return getCommonPosterFeedUrl(sequence + "_ipad_e1.jpg");
    }

    public static String getDocPoster(String sequence) {
        return getCommonPosterFeedUrl(sequence + "_ipad_e2.jpg");
    }

    public static String getDocBigPoster(String sequence) {
        return getCommonPosterFeedUrl(sequence + "_ipad_e3.jpg");
    }
}
