/*
 * Holds one page entry (id, class name, name, blank flag and string parameters) and flattens it
 * through a Parcel, where writeToParcel and CREATOR handle the fields in the same order.
 */
package com.garlavo.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A page entry from the "pages" list of a container config. It is Parcelable so it can be
 * restored with its ContainerConfig and handed to fragments in a Bundle.
 */
public class Page implements Parcelable {

    String id;

    String className;

    String name;

    boolean blank;

    HashMap<String, String> params;

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel.
        dest.writeString(id);
        dest.writeString(className);
        dest.writeString(name);
        // The boolean travels as an int, 1 for true, and is read back as true for any nonzero
        // value.
        dest.writeInt(blank ? 1 : 0);
        dest.writeMap(params);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {

        @Override
        public Page createFromParcel(Parcel source) {
            Page page = new Page();
            page.id = source.readString();
            page.className = source.readString();
            page.name = source.readString();
            page.blank = source.readInt() != 0;
            // The String class loader serves here because the map written holds only string keys
            // and values; the result is a raw HashMap cast unchecked.
            page.params = (HashMap<String, String>) source.readHashMap(String.class.getClassLoader());
            return page;
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
