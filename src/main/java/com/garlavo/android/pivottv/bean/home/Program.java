/*
 * Describes a program by description, id, title and a user-auth flag. Dl delegates its
 * OnDemandSupport title, id and auth answers to this class.
 */
package com.garlavo.android.pivottv.bean.home;

import java.io.Serializable;

public class Program implements Serializable {

    private static final long serialVersionUID = 8572629692366435177L;
    private String desc;
    private String id;
    private String title;
    /**
     * As a primitive boolean, an unset flag reads as false rather than null.
     */
    private boolean userAuth;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public void setUserAuth(boolean userAuth) {
        this.userAuth = userAuth;
    }

    public boolean isUserAuth() {
        return userAuth;
    }


    public String toString() {
        String out = "{";
        out += "\"desc\" : \"" + desc + "\",";
        out += "\"id\" : " + arrToString(id) + ",";
        out += "\"title\" : \"" + title + "\",";
        // The boolean is boxed to fit arrToString(Object) and prints true or false unquoted; id is
        // also unquoted, while desc and title are quoted.
        out += "\"userAuth\" : " + arrToString(userAuth);
        out += "}";
        return out;
    }

    private String arrToString(Object object) {
        String result = "";
        result += object;
        return result;
    }

}
