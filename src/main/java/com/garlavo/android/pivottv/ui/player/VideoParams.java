/*
 * Serializable holder for one playable stream, passed to PlayerFragment inside its argument
 * Bundle. The fragment reads the URL to open media, and reads the program id, name and live flag
 * to build the QoS params.
 */
package com.garlavo.android.pivottv.ui.player;

import com.garlavo.android.pivottv.component.provider.Tracking;

import java.io.Serializable;

public class VideoParams implements Serializable {

    /**
     * program id, used as progId in the QoS params
     */
    private String programId;

    /**
     * Used as the QoS stream description.
     */
    private String name;

    /**
     * video url
     */
    private String videoUrl;

    /**
     * tracking params
     */
    private Tracking trackingParams;

    /**
     * is live stream mode.
     */
    private boolean isLive;

    /**
     * Only the URL is set here; the other fields stay null or false until their setters run.
     */
    public VideoParams(String videoUrl) {
		this.videoUrl = videoUrl;
	}

    public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Used in test mode to swap in the test stream.
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        this.isLive = live;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Tracking getTrackingParams() {
        return trackingParams;
    }

    public void setTrackingParams(Tracking trackingParams) {
        this.trackingParams = trackingParams;
    }
}
