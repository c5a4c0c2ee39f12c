/*
 * Fills an RSS-style XML template with a video's name, id and rating to produce a resource id
 * string. The default template holds one copy of each placeholder, while a custom template passed
 * to the constructor may use any of them. getResourceIdString reads the info passed to it, not the
 * mResourceIdInfo stored by the setter.
 */
package com.garlavo.android.adobepass.componet;

import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.ResourceIdSupporter;

public class ResourceIdStringBuilder implements ResourceIdSupporter {
	public static final String S_PARAMETER_VIDEO_NAME = "{VIDEO_NAME}";

	public static final String S_PARAMETER_VIDEO_ID = "{VIDEO_ID}";

	public static final String S_PARAMETER_VIDEO_RATING = "{VIDEO_RATING}";

	private ResourceInfo mResourceIdInfo;

	/**
	 * replace substitutes every occurrence, so a custom template may repeat a placeholder.
	 */
	private String mFormater = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>btn-btn2go</title><item><title>"
			+ S_PARAMETER_VIDEO_NAME
			+ "</title><guid>"
			+ S_PARAMETER_VIDEO_ID
			+ "</guid><media:rating scheme=\"urn:v-chip\">"
			+ S_PARAMETER_VIDEO_RATING
			+ "</media:rating></item></channel></rss>";

	public ResourceIdStringBuilder() {
	}

	/**
	 * A null template makes getResourceIdString return null.
	 */
	public ResourceIdStringBuilder(String formater) {
		this.mFormater = formater;
	}

	public ResourceInfo getResourceIdInfo() {
		return mResourceIdInfo;
	}

	public void setResourceIdInfo(ResourceInfo mResourceIdInfo) {
		this.mResourceIdInfo = mResourceIdInfo;
	}

	public String getFormater() {
		return mFormater;
	}

	@Override
	public String getResourceIdString(ResourceInfo resourecInfo) {
		if (mFormater == null) {
			return null;
		}
		// fill a copy so the template keeps its placeholders for later calls
		String resourceId = mFormater;
		String videoName = resourecInfo.getVideoName();
		String videoId = resourecInfo.getVideoId();
		String videoRating = resourecInfo.getVideoRating();
		// A null value leaves its placeholder in place, so a null rating leaves {VIDEO_RATING} in
		// the output. Replacement runs name, then id, then rating, so a name containing {VIDEO_ID}
		// also gets the id written into it.
		if (videoName != null) {
			resourceId = resourceId.replace(S_PARAMETER_VIDEO_NAME, videoName);
		}
		if (videoId != null) {
			resourceId = resourceId.replace(S_PARAMETER_VIDEO_ID, videoId);
		}
		if (videoRating != null) {
			resourceId = resourceId.replace(S_PARAMETER_VIDEO_RATING, videoRating);
		}
		return resourceId;
	}

}
