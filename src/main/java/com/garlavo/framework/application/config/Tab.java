/*
 * Parcelable record for one tab: its id, display text, style, group, options, the ordered page ids
 * it can show and its own params. ContainerConfigParser fills the package-private fields directly,
 * copying group from the enclosing tabs element, and callers read them through the getters.
 */
package com.garlavo.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab implements Parcelable {

    String id;

    String text;

    String style;

    String group;

    String options;

    /**
     * Set to the first non-blank entry of the pages attribute; stays null when the tab names no
     * pages.
     */
    String defaultPage;

    ArrayList<String> pages;

    HashMap<String, String> params;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public String getGroup() {
        return group;
    }

    public String getOptions() {
        return options;
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    public ArrayList<String> getPages() {
        return pages;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(style);
        dest.writeString(group);
        dest.writeString(options);
        dest.writeString(defaultPage);
        dest.writeList(pages);
        dest.writeMap(params);
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {

        @Override
        public Tab createFromParcel(Parcel source) {
            Tab tab = new Tab();
            tab.id = source.readString();
            tab.text = source.readString();
            tab.style = source.readString();
            tab.group = source.readString();
            tab.options = source.readString();
            tab.defaultPage = source.readString();
            tab.pages = (ArrayList<String>) source.readArrayList(String.class.getClassLoader());
            tab.params = (HashMap<String, String>) source.readHashMap(String.class.getClassLoader());
            return tab;
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
