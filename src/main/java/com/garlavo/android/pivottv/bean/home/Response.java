/*
 * Holds the numFound and start values together with a Doc array. It renders them as JSON-like text
 * in which the docs are listed through their own toString.
 */
package com.garlavo.android.pivottv.bean.home;

import java.io.Serializable;

public class Response implements Serializable {

    private static final long serialVersionUID = 1980397602884292892L;
    private Integer numFound;
    private Integer start;
    private Doc[] docs;

    public void setNumFound(Integer numFound) {
        this.numFound = numFound;
    }

    public Integer getNumFound() {
        return numFound;
    }


    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getStart() {
        return start;
    }


    public void setDocs(Doc[] docs) {
        this.docs = docs;
    }

    public Doc[] getDocs() {
        return docs;
    }


    public String toString() {
        String out = "{";
        out += "\"numFound\" : " + arrToString(numFound) + ",";
        out += "\"start\" : " + arrToString(start) + ",";
        // Overload resolution picks arrToString(Object[]) here because Doc[] matches it more
        // specifically, while the Integer fields above go to arrToString(Object).
        out += "\"docs\" : " + arrToString(docs);
        out += "}";
        return out;
    }

    private String arrToString(Object[] object) {
        String result = "";
        result += "[";
        // docs must be non-null when toString runs, since its length is read directly; an empty
        // array prints [].
        int arrLen = object.length;
        for (int i = 0; i < arrLen; i++) {
            result += object[i];
            if (i != arrLen - 1) {
                result += ",";
            }
        }
        result += "]";
        return result;
    }

    private String arrToString(Object object) {
        String result = "";
        result += object;
        return result;
    }

}
