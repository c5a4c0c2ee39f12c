/*
 * Holds one node of the on-demand category tree behind OnDemandSupport. Its subCategories are
 * SubCategory objects too, so a series and its seasons share one type. toString walks the tree
 * through arrToString, printing each child with that child's own toString, so a series prints its
 * seasons nested inside it.
 */
package com.garlavo.android.pivottv.bean.ondemand;

import com.garlavo.android.pivottv.interfaces.OnDemandSupport;

import java.io.Serializable;

/**
 * A category of the on-demand tree: a series, whose subCategories are its seasons (null when it
 * has none), or a season. Its id selects its episodes in the features feed; the sequence keys its
 * poster.
 */
public class SubCategory implements Serializable, OnDemandSupport {

    private static final long serialVersionUID = -3390561204781152263L;
    private String id;
    private String name;
    private String description;
    private String sequence;
    private boolean userAuth;
    /**
     * Null means no children; the getter returns the array itself, not a copy.
     */
    private SubCategory[] subCategories;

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
        return description;
    }

    /**
     * Categories carry no image name; their posters are built from the sequence.
     */
    @Override
    public String getImage() {
        return null;
    }

    /**
     * Categories carry no date, so this is always null.
     */
    @Override
    public String getDate() {
        return null;
    }

    @Override
    public String getSequence() {
        return sequence;
    }

    @Override
    public boolean isUserAuth() {
        return userAuth;
    }

    public SubCategory[] getSubCategories() {
        return subCategories;
    }

    public String toString() {
        String out = "{";
        out += "\"id\" : \"" + id + "\",";
        out += "\"name\" : \"" + name + "\",";
        out += "\"description\" : \"" + description + "\",";
        // Sequence is written without quotes, unlike id, name and description.
        out += "\"sequence\" : " + sequence + ",";
        out += "\"userAuth\" : " + userAuth + ",";
        out += "\"subCategories\" : " + arrToString(subCategories);
        out += "}";
        return out;
    }

    /**
     * A category without seasons prints its subCategories as null.
     */
    private String arrToString(Object[] object) {
        if (object == null) {
            return "null";
        }
        String result = "[";
        // Joins the elements with commas and none after the last. Two children give [a,b], an
        // empty array gives [], and a null element prints as null.
        for (int i = 0; i < object.length; i++) {
            result += object[i];
            if (i != object.length - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }

}
