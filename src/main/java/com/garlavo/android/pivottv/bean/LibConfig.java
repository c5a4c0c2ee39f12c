/*
 * Holds one configuration record as plain string settings plus a nested list of NLMvpd entries,
 * and hands those settings to the AdvanceConfig base through merge. The class is marked as an XML
 * parse target via CommonParser.IXMLObject. merge first calls mergeSpecial, then writes each
 * string field into the data map under a key equal to the field's name. toString renders the same
 * fields as JSON-like text, and MvpdList.toString supplies the nested list.
 */
package com.garlavo.android.pivottv.bean;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.pivottv.dao.AdvanceConfigParser;
import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.HashMap;

public class LibConfig  extends AdvanceConfigParser.AdvanceConfig implements CommonParser.IXMLObject, Serializable {


    /**
     * Fixed version id, so serialized instances stay readable as long as the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 734208504898879622L;
    /**
     * Every setting is kept as the raw string it was given. Nothing here parses numbers or flags,
     * so a value such as sessionPollInterval stays text in this class.
     */
    private String useGeoCoord;
    private String enc;
    private String enc_android;
    private String num1;
    private String sloc;
    private String locServer;
    private String locServer_Secure;
    private String packagesFeedUrl;
    private String sessionPollInterval;
    private String logging;
    private String useAdobePassStage;
    private String adobePassRequestorId;
    private String locMVPDValidationServer;
    private String locMVPDOtherProvider;
    private String locMVPDImages;

    public void setUseGeoCoord(String useGeoCoord) {
        this.useGeoCoord = useGeoCoord;
    }

    public String getUseGeoCoord() {
        return useGeoCoord;
    }
    public void setEnc(String enc) {
        this.enc = enc;
    }

    public String getEnc() {
        return enc;
    }
    public void setEnc_android(String enc_android) {
        this.enc_android = enc_android;
    }

    public String getEnc_android() {
        return enc_android;
    }
    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public String getNum1() {
        return num1;
    }
    public void setSloc(String sloc) {
        this.sloc = sloc;
    }

    public String getSloc() {
        return sloc;
    }
    public void setLocServer(String locServer) {
        this.locServer = locServer;
    }

    public String getLocServer() {
        return locServer;
    }
    public void setLocServer_Secure(String locServer_Secure) {
        this.locServer_Secure = locServer_Secure;
    }

    public String getLocServer_Secure() {
        return locServer_Secure;
    }
    public void setPackagesFeedUrl(String packagesFeedUrl) {
        this.packagesFeedUrl = packagesFeedUrl;
    }

    public String getPackagesFeedUrl() {
        return packagesFeedUrl;
    }
    public void setSessionPollInterval(String sessionPollInterval) {
        this.sessionPollInterval = sessionPollInterval;
    }

    public String getSessionPollInterval() {
        return sessionPollInterval;
    }
    public void setLogging(String logging) {
        this.logging = logging;
    }

    public String getLogging() {
        return logging;
    }
    public void setUseAdobePassStage(String useAdobePassStage) {
        this.useAdobePassStage = useAdobePassStage;
    }

    public String getUseAdobePassStage() {
        return useAdobePassStage;
    }
    public void setAdobePassRequestorId(String adobePassRequestorId) {
        this.adobePassRequestorId = adobePassRequestorId;
    }

    public String getAdobePassRequestorId() {
        return adobePassRequestorId;
    }
    public void setLocMVPDValidationServer(String locMVPDValidationServer) {
        this.locMVPDValidationServer = locMVPDValidationServer;
    }

    public String getLocMVPDValidationServer() {
        return locMVPDValidationServer;
    }
    public void setLocMVPDOtherProvider(String locMVPDOtherProvider) {
        this.locMVPDOtherProvider = locMVPDOtherProvider;
    }

    public String getLocMVPDOtherProvider() {
        return locMVPDOtherProvider;
    }
    public void setLocMVPDImages(String locMVPDImages) {
        this.locMVPDImages = locMVPDImages;
    }

    public String getLocMVPDImages() {
        return locMVPDImages;
    }
    /**
     * Nested list of MVPD entries. Unlike the string settings, it is not put into the merge map;
     * only toString prints it.
     */
    private MvpdList mvpdList;

    public void setMvpdList(MvpdList mvpdList) {
        this.mvpdList = mvpdList;
    }

    public MvpdList getMvpdList() {
        return mvpdList;
    }

    @Override
    protected void merge(HashMap<String, String> data, HashMap<String, HashMap<String, String>> special) {
        // mergeSpecial runs first. For any key it also writes into data, the field values put
        // below are what remain, because HashMap.put replaces the earlier value.
        mergeSpecial(data, special);
        // A null field is still stored, as a null value under its key, since HashMap accepts null
        // values. So the same fifteen keys are present whichever settings are set.
        data.put("useGeoCoord", useGeoCoord);
        data.put("enc", enc);
        data.put("enc_android", enc_android);
        data.put("num1", num1);
        data.put("sloc", sloc);
        data.put("locServer", locServer);
        data.put("locServer_Secure", locServer_Secure);
        data.put("packagesFeedUrl", packagesFeedUrl);
        data.put("sessionPollInterval", sessionPollInterval);
        data.put("logging", logging);
        data.put("useAdobePassStage", useAdobePassStage);
        data.put("adobePassRequestorId", adobePassRequestorId);
        data.put("locMVPDValidationServer", locMVPDValidationServer);
        data.put("locMVPDOtherProvider", locMVPDOtherProvider);
        data.put("locMVPDImages", locMVPDImages);
    }

    @Override
    public String toString() {
        // A null field prints as the text null between the quotes. For example, an unset enc gives
        // "enc" : "null", followed by a comma.
        String _useGeoCoord = "\"useGeoCoord\" : \"" + useGeoCoord + "\",";
        String _enc = "\"enc\" : \"" + enc + "\",";
        String _enc_android = "\"enc_android\" : \"" + enc_android + "\",";
        String _num1 = "\"num1\" : \"" + num1 + "\",";
        String _sloc = "\"sloc\" : \"" + sloc + "\",";
        String _locServer = "\"locServer\" : \"" + locServer + "\",";
        String _locServer_Secure = "\"locServer_Secure\" : \"" + locServer_Secure + "\",";
        String _packagesFeedUrl = "\"packagesFeedUrl\" : \"" + packagesFeedUrl + "\",";
        String _sessionPollInterval = "\"sessionPollInterval\" : \"" + sessionPollInterval + "\",";
        String _logging = "\"logging\" : \"" + logging + "\",";
        String _useAdobePassStage = "\"useAdobePassStage\" : \"" + useAdobePassStage + "\",";
        String _adobePassRequestorId = "\"adobePassRequestorId\" : \"" + adobePassRequestorId + "\",";
        String _locMVPDValidationServer = "\"locMVPDValidationServer\" : \"" + locMVPDValidationServer + "\",";
        String _locMVPDOtherProvider = "\"locMVPDOtherProvider\" : \"" + locMVPDOtherProvider + "\",";
        String _locMVPDImages = "\"locMVPDImages\" : \"" + locMVPDImages + "\",";
        // mvpdList is left unquoted so its own braces nest inside. It has no trailing comma
        // because it is the last entry before the closing brace.
        String _mvpdList = "\"mvpdList\" : " + arrToString(mvpdList);
        return "{" + _useGeoCoord + _enc + _enc_android + _num1 + _sloc + _locServer + _locServer_Secure + _packagesFeedUrl + _sessionPollInterval + _logging + _useAdobePassStage + _adobePassRequestorId + _locMVPDValidationServer + _locMVPDOtherProvider + _locMVPDImages + _mvpdList + "}";
    }

    /**
     * String concatenation turns null into the text null and otherwise uses obj.toString(), so an
     * unset mvpdList still prints instead of throwing.
     */
    private String arrToString(Object obj) {

        String result = "";
        result += obj;
        return result;
    }

    /**
     * Wraps the NLMvpd array so the list gets its own braces and "mvpd" label in the text form.
     */
    public static class MvpdList implements Serializable {


        private static final long serialVersionUID = 6504763144888942208L;
        private NLMvpd[] mvpd;

        public void setMvpd(NLMvpd[] mvpd) {
            this.mvpd = mvpd;
        }

        public NLMvpd[] getMvpd() {
            return mvpd;
        }

        @Override
        public String toString() {
            String _mvpd = "\"mvpd\" : " + arrToString(mvpd);
            return "{" + _mvpd + "}";

        }

        /**
         * Joins the elements with commas and no trailing comma. serial counts the elements already
         * written, and the comma is skipped only when serial equals size - 1. Three entries a, b,
         * c give [a,b,c], and an empty array gives [].
         */
        private String arrToString(Object[] objs) {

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
    }

}
