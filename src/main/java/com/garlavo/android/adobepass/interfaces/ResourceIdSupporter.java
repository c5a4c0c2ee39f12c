package com.garlavo.android.adobepass.interfaces;

import com.garlavo.android.adobepass.bean.ResourceInfo;

/**
 * <p>For the application which requires different RssourceIds,
 * the application may provide a ResourceIdSupporter that returns
 * the resource id for a given resource.</p>
 */
public interface ResourceIdSupporter {

    /**
     * Maps a resource to the id string sent for authorization checks.
     */
    String getResourceIdString(ResourceInfo resourceInfo);
}
