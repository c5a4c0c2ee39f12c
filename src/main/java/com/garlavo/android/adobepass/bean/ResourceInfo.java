/*
 * Holds the name, id and rating of one video, set once by the constructor and read back through
 * getters; there are no setters.
 */
package com.garlavo.android.adobepass.bean;

/**
 * The video a resource id is built for and a token is validated against.
 */
public class ResourceInfo extends AdobePassBeanBase {
	private static final long serialVersionUID = 1L;

	private String videoName;
	private String videoId;
	private String videoRating;

	public ResourceInfo(String videoName, String videoId, String videoRating) {
		this.videoName = videoName;
		this.videoId = videoId;
		this.videoRating = videoRating;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoRating() {
		return videoRating;
	}
}
