/*
 * Parcelable holder for the page, param and tab maps that ContainerConfigParser fills and
 * ConfigManager reads. The fields are package-private so the parser writes them directly, and each
 * stays null when no parsed file declared that section.
 */
package com.garlavo.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ContainerConfig implements Parcelable {

    HashMap<String, Page> pages;

    HashMap<String, String> params;

    HashMap<String, ArrayList<Tab>> tabs;

    public HashMap<String, Page> getPages() {
        return pages;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, ArrayList<Tab>> getTabs() {
        return tabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(pages);
        dest.writeMap(params);
        dest.writeMap(tabs);
    }

    public static final Creator<ContainerConfig> CREATOR = new Creator<ContainerConfig>() {

        @Override
        public ContainerConfig createFromParcel(Parcel source) {
            ContainerConfig config = new ContainerConfig();
            config.pages = (HashMap<String, Page>) source.readHashMap(Page.class.getClassLoader());
            config.params = (HashMap<String, String>) source.readHashMap(String.class.getClassLoader());
            config.tabs = (HashMap<String, ArrayList<Tab>>) source.readHashMap(Tab.class.getClassLoader());
            return config;
        }

        @Override
        public ContainerConfig[] newArray(int size) {
            return new ContainerConfig[size];
        }
    };
}
