/*
 * Represents one home-screen entry with text, image, link and an optional Program, and adapts it
 * to OnDemandSupport by passing title, id and user-auth queries through to that Program. Each
 * delegate checks for a missing Program first and returns null or false in its place. The lead id
 * serves as the sequence, and a date is never supplied.
 */
package com.garlavo.android.pivottv.bean.home;

import com.garlavo.android.pivottv.interfaces.OnDemandSupport;

import java.io.Serializable;

public class Dl implements Serializable, OnDemandSupport {

    private static final long serialVersionUID = -2537270811026072942L;
    private String desc;
    private String image;
    private String leadId;
    private String link;
    private Program program;
    private String text;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }


    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }


    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public String getLeadId() {
        return leadId;
    }


    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }


    public void setProgram(Program program) {
        this.program = program;
    }

    public Program getProgram() {
        return program;
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }


    public String toString() {
        String out = "{";
        out += "\"desc\" : \"" + desc + "\",";
        out += "\"image\" : \"" + image + "\",";
        // leadId and program pass through arrToString and are not wrapped in quotes, so the
        // program's own JSON-like toString nests as an object; null values print as null.
        out += "\"leadId\" : " + arrToString(leadId) + ",";
        out += "\"link\" : \"" + link + "\",";
        out += "\"program\" : " + arrToString(program) + ",";
        out += "\"text\" : \"" + text + "\"";
        out += "}";
        return out;
    }

    private String arrToString(Object object) {
        // Concatenating onto an empty string yields "null" for null and otherwise the object's
        // toString.
        String result = "";
        result += object;
        return result;
    }

    @Override
    public String getTitle() {
        if (getProgram() == null) {
            return null;
        } else {
            return getProgram().getTitle();
        }

    }

    @Override
    public String getId() {
        if (getProgram() == null) {
            return null;
        } else {
            return getProgram().getId();
        }
    }

    @Override
    public String getSequence() {
        // The lead id is returned unchanged as the sequence.
        return getLeadId();
    }

    @Override
    public String getDate() {
        // Entries carry no date, so callers always get null here.
        return null;
    }

    @Override
    public boolean isUserAuth() {
        // A missing Program gives false, the same value an unset userAuth on a Program reads as.
        if (getProgram() == null) {
            return false;
        } else {
            return getProgram().isUserAuth();
        }
    }
}
