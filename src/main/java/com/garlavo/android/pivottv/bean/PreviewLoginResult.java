/*
 * Holds a login reply made of a code and an optional Data block. It answers the subscription and
 * token questions without making callers check for a missing Data.
 */
package com.garlavo.android.pivottv.bean;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class PreviewLoginResult implements CommonParser.IXMLObject, Serializable {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * A missing data block counts as no subscription, so this returns false rather than throwing.
     */
    public boolean hasSubscription() {
        return getData() == null ? false : getData().hasSubscription();
    }

    /**
     * Returns null both when data is missing and when data carries no token.
     */
    public String getToken() {
        return getData() == null ? null : getData().getToken();
    }

    @Override
    public String toString() {
        return "FreePreviewLoginResult{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data implements Serializable {

        private String token;
        private String userName;
        private String givenName;
        private boolean hasSubscription;

        public boolean hasSubscription() {
            return hasSubscription;
        }

        public String getToken() {
            return token;
        }

        public String getUserName() {
            return userName;
        }

        public String getGivenName() {
            return givenName;
        }

        @Override
        public String toString() {
            // token is left out of this text; only hasSubscription, userName and givenName are
            // printed.
            return "Data{" +
                    "hasSubscription='" + hasSubscription + '\'' +
                    ", userName='" + userName + '\'' +
                    ", givenName='" + givenName + '\'' +
                    '}';
        }

    }


}
