/*
 * Holds the four per-stream tracking values as final fields set once by the constructor, in the
 * order program, episode, group, user. All four are Strings, so swapping two arguments still
 * compiles.
 */
package com.garlavo.android.pivottv.nlaccount.enctypt.bean;

/**
 * Per-stream CDN tracking values (pid, eid, gid, uid) added after the fixed tracking parameters.
 */
public class CdnTrackerParameters {

    private final String programId;
    private final String episodeId;
    private final String groupId;
    private final String userName;

    public CdnTrackerParameters(String programId, String episodeId, String groupId,
            String userName) {
        this.programId = programId;
        this.episodeId = episodeId;
        this.groupId = groupId;
        this.userName = userName;
    }

    public String getProgramId() {
        return programId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserName() {
        return userName;
    }
}
