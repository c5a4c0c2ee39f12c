/*
 * Holds one on-demand video and exposes it through OnDemandSupport: the title is the name, and
 * image and date are always null. Only userAuth has a setter, so it is the one value that can
 * change after the fields are filled.
 */
package com.garlavo.android.pivottv.bean.home;

import com.garlavo.android.pivottv.interfaces.OnDemandSupport;

import java.io.Serializable;

/**
 * One on-demand video of a Solr result. The name is its title, the sequence keys its stream and
 * posters, and the rank orders the episodes of a season.
 */
public class Doc implements Serializable, OnDemandSupport {

    private static final long serialVersionUID = 4418329207312286457L;
    private String id;
    private String name;
    private String desc;
    private String sequence;
    private int rank;
    /**
     * False unless something sets it.
     */
    private boolean userAuth;

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Solr docs carry no image name; their posters are built from the sequence.
     */
    @Override
    public String getImage() {
        return null;
    }

    /**
     * Solr docs carry no date, so this is always null.
     */
    @Override
    public String getDate() {
        return null;
    }

    @Override
    public String getSequence() {
        return sequence;
    }

    public int getRank() {
        return rank;
    }

    public void setUserAuth(boolean userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public boolean isUserAuth() {
        return userAuth;
    }

    /**
     * Builds JSON-like text for logs. String fields get quotes, so a null name prints as "name" :
     * "null". Sequence and rank are written bare, so a sequence of 12 prints as "sequence" : 12.
     */
    public String toString() {
        String out = "{";
        out += "\"id\" : \"" + id + "\",";
        out += "\"name\" : \"" + name + "\",";
        out += "\"desc\" : \"" + desc + "\",";
        out += "\"sequence\" : " + sequence + ",";
        out += "\"rank\" : " + rank + ",";
        out += "\"userAuth\" : " + userAuth;
        out += "}";
        return out;
    }

}
