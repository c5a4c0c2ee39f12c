/*
 * Models a JSON reply in two parts: a ResponseHeader with a status, a query time and the request
 * Params, and a Response with counts and an array of Docs. getPublishPointUrl is the one method
 * with logic. It walks from the root to the first Docs entry, then asks DeviceUtil whether the
 * device is a phone to pick a path getter. Each level has a toString that nests its children's
 * text into one JSON-like string. Integer fields are boxed, so they can be null and then print as
 * null.
 */
package com.garlavo.android.pivottv.bean;

import android.content.res.Resources;

import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Stream implements CommonParser.IJSONObject, Serializable {


    private static final long serialVersionUID = -8126850287987883109L;
    private ResponseHeader responseHeader;
    private Response response;

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        String _responseHeader = "\"responseHeader\" : " + arrToString(responseHeader) + ",";
        String _response = "\"response\" : " + arrToString(response);
        return "{" + _responseHeader + _response + "}";
    }

    private String arrToString(Object obj) {

        String result = "";
        result += obj;
        return result;
    }

    /**
     * Returns null instead of throwing when response is missing, docs is null or empty, or the
     * first entry is null. Only docs[0] is read, so with docs = [null, d] the result is null even
     * though d exists.
     */
    public String getPublishPointUrl(Resources resources) {

        Response response = getResponse();
        if (response == null) {
            return null;
        }
        Docs[] docs = response.getDocs();
        // An array length cannot be negative, so <= 0 only catches an empty array.
        if (docs == null || docs.length <= 0 || docs[0] == null) {
            return null;
        }

        // Both Docs getters return path_ipad, so the phone and tablet branches give the same value
        // here.
        return DeviceUtil.isPhone(resources) ? docs[0].getPath_android() : docs[0].getPath_androidtab();

    }

    public static class ResponseHeader implements Serializable {


        private static final long serialVersionUID = -43556135172764203L;
        private Integer status;
        /**
         * The key QTime keeps that capitalisation while the field itself is named qTime.
         */
        @AutoFill(key = "QTime")
        private Integer qTime;
        private Params params;

        public void setStatus(Integer status) {
            this.status = status;
        }

        public Integer getStatus() {
            return status;
        }

        public void setQTime(Integer qTime) {
            this.qTime = qTime;
        }

        public Integer getQTime() {
            return qTime;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public Params getParams() {
            return params;
        }

        @Override
        public String toString() {
            // status and qTime are printed without quotes, either as numbers or as null.
            String _status = "\"status\" : " + arrToString(status) + ",";
            String _qTime = "\"qTime\" : " + arrToString(qTime) + ",";
            String _params = "\"params\" : " + arrToString(params);
            return "{" + _status + _qTime + _params + "}";
        }

        private String arrToString(Object obj) {

            String result = "";
            result += obj;
            return result;
        }
    }

    public static class Params implements Serializable {


        private static final long serialVersionUID = -2548287810728975237L;
        private String fl;
        private String q;
        private String wt;

        public void setFl(String fl) {
            this.fl = fl;
        }

        public String getFl() {
            return fl;
        }

        public void setQ(String q) {
            this.q = q;
        }

        public String getQ() {
            return q;
        }

        public void setWt(String wt) {
            this.wt = wt;
        }

        public String getWt() {
            return wt;
        }

        @Override
        public String toString() {
            String _fl = "\"fl\" : \"" + fl + "\",";
            String _q = "\"q\" : \"" + q + "\",";
            // All three values are quoted strings. wt is last, so it has no trailing comma.
            String _wt = "\"wt\" : \"" + wt + "\"";
            return "{" + _fl + _q + _wt + "}";
        }
    }

    public static class Response implements Serializable {


        private static final long serialVersionUID = 7285141300786659641L;
        private Integer numFound;
        private Integer start;
        /**
         * The result entries; getPublishPointUrl reads only the first one.
         */
        private Docs[] docs;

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

        public void setDocs(Docs[] docs) {
            this.docs = docs;
        }

        public Docs[] getDocs() {
            return docs;
        }

        @Override
        public String toString() {
            String _numFound = "\"numFound\" : " + arrToString(numFound) + ",";
            String _start = "\"start\" : " + arrToString(start) + ",";
            // docs selects the Object[] overload, which prints null when docs is
            // null; numFound and start use the single-object version.
            String _docs = "\"docs\" : " + arrToString(docs);
            return "{" + _numFound + _start + _docs + "}";

        }

        /**
         * Joins the elements with commas and no trailing comma: two docs give [x,y] and an empty
         * array gives []. A null array returns the text null before the loop runs.
         */
        private String arrToString(Object[] objs) {

            if (objs == null)
                return "null";
            String result = "";
            result += "[";
            int serial = 0;
            int size = objs.length;
            for (Object obj : objs) {

                result += obj;
                if (serial != size - 1)
                    result += ",";
                serial++;
            }
            return result + "]";
        }

        /**
         * Chosen for the Integer fields numFound and start; null prints as null.
         */
        private String arrToString(Object obj) {

            String result = "";
            result += obj;
            return result;
        }
    }

    public static class Docs implements Serializable {


        private static final long serialVersionUID = -4092209583017872218L;
        /**
         * progType and sequence are boxed Integers, so a value that was never set stays null.
         */
        private Integer progType;
        /**
         * path_androidtab and path_android are stored by their setters but read only by toString,
         * because their getters return path_ipad.
         */
        private String path_androidtab;
        private String path_android;
        private String path_ipad;
        private Integer sequence;
        private String description;

        public String getPath_ipad() {
            return path_ipad;
        }

        public void setPath_ipad(String path_ipad) {
            this.path_ipad = path_ipad;
        }

        public void setProgType(Integer progType) {
            this.progType = progType;
        }

        public Integer getProgType() {
            return progType;
        }

        public void setPath_androidtab(String path_androidtab) {
            this.path_androidtab = path_androidtab;
        }

        // Tablets play the iPad publish point.
        public String getPath_androidtab() {
            return getPath_ipad();
        }

        public void setPath_android(String path_android) {
            this.path_android = path_android;
        }

        // Phones play the iPad publish point as well.
        public String getPath_android() {

            return getPath_ipad();
        }

        public void setSequence(Integer sequence) {
            this.sequence = sequence;
        }

        public Integer getSequence() {
            return sequence;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            // Prints the stored path_androidtab and path_android fields rather than the getters,
            // so this text can differ from what getPublishPointUrl returns. path_ipad itself is
            // not printed.
            String _progType = "\"progType\" : " + arrToString(progType) + ",";
            String _path_androidtab = "\"path_androidtab\" : \"" + path_androidtab + "\",";
            String _path_android = "\"path_android\" : \"" + path_android + "\",";
            String _sequence = "\"sequence\" : " + arrToString(sequence) + ",";
            String _description = "\"description\" : \"" + description + "\"";
            return "{" + _progType + _path_androidtab + _path_android + _sequence + _description + "}";
        }

        private String arrToString(Object obj) {

            String result = "";
            result += obj;
            return result;
        }
    }
}
