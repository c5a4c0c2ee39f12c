/*
 * Serializable JSON bean for an EPG response. CommonParser fills each @AutoFill field from the
 * matching JSON key, giving channel ids, an end time and an array of nested EPG programme entries.
 * imageBase has no @AutoFill key, so that mapping leaves it unfilled. EPG entries can also be
 * built by hand, either from a full set of fields or from just a programme id and title, and they
 * compare equal by programme id alone.
 */
package com.garlavo.android.pivottv.ui.epg.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class EPGs implements CommonParser.IJSONObject, Serializable{
    private static final long serialVersionUID = 6545999589720772349L;

    @AutoFill(key = "cid")
    private String channelIds;

    @AutoFill(key = "end_time")
    private String endTime;

    @AutoFill(key = "epg")
    private EPG[] epgs;

    private String imageBase;

    public String getImageBase() {
        return imageBase;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getChannelIds() {
        return channelIds;
    }

    public EPG[] getEpgs() {
        return epgs;
    }

    /**
     * Two entries are equal exactly when their programId strings match, so hash sets and maps hold
     * one entry per programme regardless of channel or times.
     */
    final public static class EPG implements CommonParser.IJSONObject, Serializable {

        public EPG(){
            super();
        }

        public EPG(String channelId, String programId, String endTime, String startTime, String name_EN_US){
            super();
            this.channelId = channelId;
            this.programId = programId;
            this.endTime = endTime;
            this.startTime = startTime;
            this.name_EN_US = name_EN_US;
        }

        /**
         * All other fields stay null. This is enough for lookups, since equals and hashCode read
         * only programId.
         */
        public EPG(String programId){
            setProgramId(programId);
        }

        /**
         * Fills only the id and English name, leaving channel and times null.
         */
        public EPG(String programId, String title){
            setProgramId(programId);
            setName_EN_US(title);
        }

        private static final long serialVersionUID = -313504233629447682L;

        @AutoFill(key = "channel_id")
        private String channelId;

        @AutoFill(key = "program_id")
        private String programId;

        @AutoFill(key = "end_time")
        private String endTime;

        @AutoFill(key = "start_time")
        private String startTime;

        @AutoFill(key = "name_en_us")
        private String name_EN_US;
        public String getChannelId() {
            return channelId;
        }

        public String getProgramId() {
            return programId;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getName_EN_US() {
            return name_EN_US;
        }

        @Override
        public int hashCode() {
            // programId must be set before hashing or comparing, because a null value throws here
            // and in equals.
            return programId.hashCode();
        }

        @Override
        public boolean equals(Object o) {

            return (o == this) ? true : (o instanceof EPG) ? programId.equals(((EPG) o).programId) : false;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        /**
         * Changing programId after an entry is stored in a hash-based collection alters its hash
         * and equality, so the entry can no longer be found there.
         */
        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setName_EN_US(String name_EN_US) {
            this.name_EN_US = name_EN_US;
        }
    }
}
