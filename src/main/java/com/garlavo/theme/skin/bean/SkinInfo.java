package com.garlavo.theme.skin.bean;

import com.garlavo.theme.parser.SharedPrefParsableObj;

/**
 * A skin: its id, the link its zip is downloaded from, and the MD5 of its installed directory.
 * Each field is saved to preferences under its own name by SharedPreferencesParser.
 */
public class SkinInfo implements SharedPrefParsableObj {

    private String id;
    private String link;
    private String md5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
