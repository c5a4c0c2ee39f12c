/*
 * Holds the app's remote configuration as plain strings, with related settings grouped into small
 * nested beans for URLs, geo limits, messages, poll intervals, app status, QoS, Freewheel and
 * external links. merge() first runs mergeSpecial(), then turns each group into flat key/value
 * entries in the caller's map, swapping in an empty group object wherever a group is still null.
 * toString() builds a JSON-like text by joining the top-level strings with each group's own
 * toString(). Every value stays a String, so callers must parse numbers and flags themselves. The
 * outer class and every group are Serializable, so the whole object graph can be serialized
 * together.
 */
package com.garlavo.android.pivottv.bean;

import com.garlavo.android.pivottv.dao.AdvanceConfigParser;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extends the parser's AdvanceConfig, which supplies mergeSpecial() and the protected merge() hook
 * overridden below; the nested group classes all implement Serializable so an instance serializes
 * with its groups attached.
 */
public final class AppConfig extends AdvanceConfigParser.AdvanceConfig implements CommonParser.IXMLObject, Serializable
{
    /**
     * Fixed stream ID; changing it stops previously serialized AppConfig instances from
     * deserializing.
     */
    private static final long serialVersionUID = 5886902537415521681L;

    /**
     * Top-level values are kept exactly as supplied, with no trimming or conversion; null means
     * the value was never set.
     */
    private String logging;
    /**
     * catFree is not copied into the map by merge() and is not part of toString(), so it can be
     * read only through its getter.
     */
    private String catFree;
    private String catHome;
    private String catOnDemand_Features;
    private String catOnDemand_Series;
    /**
     * Group fields stay null until set; merge() replaces any null group with an empty instance, so
     * their getters return non-null after a merge.
     */
    private AppURL appURL;
    private Geo geo;
    private Messages messages;
    private PollInterval pollInterval;
    private App app;
    private Qos qos;
    private Freewheel freewheel;
    /**
     * gaa and gaDurationInterval appear in toString() but are not written into the map by merge();
     * callers read them through the getters.
     */
    private String gaa;
    private String gaDurationInterval;
    private ExternalURL externalURL;

    public void setLogging(String logging)
    {
        this.logging = logging;
    }

    public String getCatFree()
    {
        return catFree;
    }

    public void setCatFree(String catFree)
    {
        this.catFree = catFree;
    }

    public String getLogging()
    {
        return logging;
    }

    public void setCatHome(String catHome)
    {
        this.catHome = catHome;
    }

    public String getCatHome()
    {
        return catHome;
    }

    public void setCatOnDemand_Features(String catOnDemand_Features)
    {
        this.catOnDemand_Features = catOnDemand_Features;
    }

    public String getCatOnDemand_Features()
    {
        return catOnDemand_Features;
    }

    public void setCatOnDemand_Series(String catOnDemand_Series)
    {
        this.catOnDemand_Series = catOnDemand_Series;
    }

    public String getCatOnDemand_Series()
    {
        return catOnDemand_Series;
    }

    public void setAppURL(AppURL appURL)
    {
        this.appURL = appURL;
    }

    public AppURL getAppURL()
    {
        return appURL;
    }

    public void setGeo(Geo geo)
    {
        this.geo = geo;
    }

    public Geo getGeo()
    {
        return geo;
    }

    public void setMessages(Messages messages)
    {
        this.messages = messages;
    }

    public Messages getMessages()
    {
        return messages;
    }

    public void setPollInterval(PollInterval pollInterval)
    {
        this.pollInterval = pollInterval;
    }

    public PollInterval getPollInterval()
    {
        return pollInterval;
    }

    public void setApp(App app)
    {
        this.app = app;
    }

    public App getApp()
    {
        return app;
    }

    public void setQos(Qos qos)
    {
        this.qos = qos;
    }

    public Qos getQos()
    {
        return qos;
    }

    public void setFreewheel(Freewheel freewheel)
    {
        this.freewheel = freewheel;
    }

    public Freewheel getFreewheel()
    {
        return freewheel;
    }

    public void setGaa(String gaa)
    {
        this.gaa = gaa;
    }

    public String getGaa()
    {
        return gaa;
    }

    public String getGaDurationInterval()
    {
        return gaDurationInterval;
    }

    public void setGaDurationInterval(String gaDurationInterval)
    {
        this.gaDurationInterval = gaDurationInterval;
    }

    public void setExternalURL(ExternalURL externalURL)
    {
        this.externalURL = externalURL;
    }

    public ExternalURL getExternalURL()
    {
        return externalURL;
    }

    /**
     * Writes this object's settings into configMaps under fixed flat keys. extendedMaps is passed
     * on to mergeSpecial() and not touched here. The method changes this object as well as the
     * map, because null groups are replaced in place.
     */
    @Override
    protected void merge(HashMap<String, String> configMaps, HashMap<String, HashMap<String, String>> extendedMaps)
    {
        // Runs first, so any key that mergeSpecial() puts into configMaps and that matches a key
        // below is overwritten by this object's value, since HashMap.put replaces existing
        // entries.
        mergeSpecial(configMaps, extendedMaps);

        // An empty AppURL has all fields null, so each key below is still added, but with a null
        // value; HashMap accepts null values, and callers see containsKey true with get returning
        // null.
        if (appURL == null)
            appURL = new AppURL();
        // AppURL keys match the field names one to one, for example appURL.locServer becomes the
        // entry "locServer".
        configMaps.put("locCatServer", appURL.locCatServer);
        configMaps.put("locServer", appURL.locServer);
        configMaps.put("locDLServer", appURL.locDLServer);
        configMaps.put("locImgServer", appURL.locImgServer);
        configMaps.put("locSolrServer", appURL.locSolrServer);
        configMaps.put("locVODDemo1", appURL.locVODDemo1);
        configMaps.put("locVODDemo2", appURL.locVODDemo2);
        configMaps.put("locVODDemo3", appURL.locVODDemo3);
        configMaps.put("locEPGFeed1", appURL.locEPGFeed1);
        configMaps.put("locEPGFeed", appURL.locEPGFeed);
        configMaps.put("locChannelServer", appURL.locChannelServer);
        configMaps.put("locTakeAction", appURL.locTakeAction);

        // Geo values go in unprefixed under their field names.
        if (geo == null)
            geo = new Geo();
        configMaps.put("invalidCountries", geo.invalidCountries);
        configMaps.put("invalidCountryMsg", geo.invalidCountryMsg);

        // The version string goes in under "introMsg_version", the field name, not under the
        // "version" key named in its AutoFill annotation.
        if (messages == null)
            messages = new Messages();
        configMaps.put("introMsg", messages.introMsg);
        configMaps.put("introMsg_version", messages.introMsg_version);

        // Poll interval keys are short and unprefixed ("schedule", "config", "twitter", "vod",
        // "takeAction"), so they share one namespace with every other key in the map.
        if (pollInterval == null)
            pollInterval = new PollInterval();
        configMaps.put("schedule", pollInterval.schedule);
        configMaps.put("config", pollInterval.config);
        configMaps.put("twitter", pollInterval.twitter);
        configMaps.put("vod", pollInterval.vod);
        configMaps.put("takeAction", pollInterval.takeAction);

        // App fields are renamed on the way in: enable is stored as "isValid" and invalidMsg as
        // "invalidMessage", while invalidTitle and invalidLink keep their names. supportEmail is
        // not written.
        if (app == null)
            app = new App();
        configMaps.put("isValid", app.enable);
        configMaps.put("invalidTitle", app.invalidTitle);
        configMaps.put("invalidMessage", app.invalidMsg);
        // Reads through the getter rather than the field; both return the same value.
        configMaps.put("invalidLink", app.getInvalidLink());

        // QoS keys get a "qos" prefix plus the capitalised field name, so enable becomes
        // "qosEnable" and siteID becomes "qosSiteID".
        if (qos == null)
            qos = new Qos();
        configMaps.put("qosEnable", qos.enable);
        configMaps.put("qosServer", qos.server);
        configMaps.put("qosSiteID", qos.siteID);
        configMaps.put("qosPeriodTime", qos.periodTime);
        configMaps.put("qosProductID", qos.productID);

        // Freewheel keys follow the same pattern with a "freewheel" prefix, for example
        // showPreroll becomes "freewheelShowPreroll".
        if (freewheel == null)
            freewheel = new Freewheel();
        configMaps.put("freewheelEnable", freewheel.enable);
        configMaps.put("freewheelServer", freewheel.server);
        configMaps.put("freewheelNetworkId", freewheel.networkId);
        configMaps.put("freewheelProfile", freewheel.profile);
        configMaps.put("freewheelShowPreroll", freewheel.showPreroll);

        // External link keys are unprefixed field names, from "tos" through "adChatLink", thirteen
        // entries in all.
        if (externalURL == null)
            externalURL = new ExternalURL();
        configMaps.put("tos", externalURL.tos);
        configMaps.put("privacy", externalURL.privacy);
        configMaps.put("faq", externalURL.faq);
        configMaps.put("adHomeImage", externalURL.adHomeImage);
        configMaps.put("adHomeLink", externalURL.adHomeLink);
        configMaps.put("adLiveImage", externalURL.adLiveImage);
        configMaps.put("adLiveLink", externalURL.adLiveLink);
        configMaps.put("adOnDemandImage", externalURL.adOnDemandImage);
        configMaps.put("adOnDemandLink", externalURL.adOnDemandLink);
        configMaps.put("adScheduleImage", externalURL.adScheduleImage);
        configMaps.put("adScheduleLink", externalURL.adScheduleLink);
        configMaps.put("adChatImage", externalURL.adChatImage);
        configMaps.put("adChatLink", externalURL.adChatLink);
    }

    /**
     * Produces a JSON-shaped debug string by plain concatenation. Nothing is escaped, so a value
     * that contains a quote gives output a JSON parser will reject.
     */
    @Override
    public String toString()
    {
        // A null string still gets surrounding quotes: with logging unset the piece is "logging" :
        // "null", that is, the text null rather than a JSON null.
        String _logging = "\"logging\" : \"" + logging + "\",";
        String _catHome = "\"catHome\" : \"" + catHome + "\",";
        String _catOnDemand_Features = "\"catOnDemand_Features\" : \"" + catOnDemand_Features + "\",";
        String _catOnDemand_Series = "\"catOnDemand_Series\" : \"" + catOnDemand_Series + "\",";
        // Groups are joined without quotes. A null group gives a bare null; otherwise the group's
        // own toString() supplies a braces-wrapped object.
        String _appURL = "\"appURL\" : " + arrToString(appURL) + ",";
        String _geo = "\"geo\" : " + arrToString(geo) + ",";
        String _messages = "\"messages\" : " + arrToString(messages) + ",";
        String _pollInterval = "\"pollInterval\" : " + arrToString(pollInterval) + ",";
        String _app = "\"app\" : " + arrToString(app) + ",";
        String _qos = "\"qos\" : " + arrToString(qos) + ",";
        String _freewheel = "\"freewheel\" : " + arrToString(freewheel) + ",";
        String _gaa = "\"gaa\" : \"" + gaa + "\",";
        String _gaDurationInterval = "\"gaDurationInterval\" : \"" + gaDurationInterval + "\",";
        // The last piece has no trailing comma, which keeps the closing brace valid; any field
        // added after it must add the comma to the line before.
        String _externalURL = "\"externalURL\" : " + arrToString(externalURL);

        return "{" + _logging + _catHome + _catOnDemand_Features + _catOnDemand_Series + _appURL + _geo +
                _messages + _pollInterval + _app + _qos + _freewheel + _gaa + _gaDurationInterval +
                _externalURL + "}";
    }

    /**
     * String concatenation calls the object's toString(), or gives "null" when the reference is
     * null, so this never throws on a missing group.
     */
    private String arrToString(Object array)
    {
        return "" + array;
    }

    /**
     * QoS settings, all strings. merge() copies all five under "qos"-prefixed keys, so a field
     * added here reaches the map only if merge() is changed too.
     */
    public final static class Qos implements Serializable
    {
        /**
         * Own stream ID, independent of the outer class; the same compatibility rule applies.
         */
        private static final long serialVersionUID = -3276164877700843861L;

        private String enable;
        private String server;
        private String siteID;
        private String periodTime;
        private String productID;

        public void setEnable(String enable)
        {
            this.enable = enable;
        }

        public String getEnable()
        {
            return enable;
        }

        public void setServer(String server)
        {
            this.server = server;
        }

        public String getServer()
        {
            return server;
        }

        public void setSiteID(String siteID)
        {
            this.siteID = siteID;
        }

        public String getSiteID()
        {
            return siteID;
        }

        public void setPeriodTime(String periodTime)
        {
            this.periodTime = periodTime;
        }

        public String getPeriodTime()
        {
            return periodTime;
        }

        public void setProductID(String productID)
        {
            this.productID = productID;
        }

        public String getProductID()
        {
            return productID;
        }

        /**
         * Same pattern as the outer toString(): each value is quoted and unescaped, null prints as
         * "null", and only the last piece leaves out the comma.
         */
        @Override
        public String toString()
        {
            String _enable = "\"enable\" : \"" + enable + "\",";
            String _server = "\"server\" : \"" + server + "\",";
            String _siteID = "\"siteID\" : \"" + siteID + "\",";
            String _periodTime = "\"periodTime\" : \"" + periodTime + "\",";
            String _productID = "\"productID\" : \"" + productID + "\"";

            return "{" + _enable + _server + _siteID + _periodTime + _productID + "}";
        }
    }

    /**
     * Freewheel ad settings as strings; merge() copies each of the five fields under a
     * "freewheel"-prefixed key.
     */
    public static final class Freewheel implements Serializable
    {
        private static final long serialVersionUID = 8475934974614703835L;

        private String enable;
        private String server;
        private String networkId;
        private String profile;
        private String showPreroll;

        public void setEnable(String enable)
        {
            this.enable = enable;
        }

        public String getEnable()
        {
            return enable;
        }

        public void setServer(String server)
        {
            this.server = server;
        }

        public String getServer()
        {
            return server;
        }

        public void setNetworkId(String networkId)
        {
            this.networkId = networkId;
        }

        public String getNetworkId()
        {
            return networkId;
        }

        public void setProfile(String profile)
        {
            this.profile = profile;
        }

        public String getProfile()
        {
            return profile;
        }

        public void setShowPreroll(String showPreroll)
        {
            this.showPreroll = showPreroll;
        }

        public String getShowPreroll()
        {
            return showPreroll;
        }

        @Override
        public String toString()
        {
            // Field order here follows the declaration order and the order of the merge() entries.
            String _enable = "\"enable\" : \"" + enable + "\",";
            String _server = "\"server\" : \"" + server + "\",";
            String _networkId = "\"networkId\" : \"" + networkId + "\",";
            String _profile = "\"profile\" : \"" + profile + "\",";
            String _showPreroll = "\"showPreroll\" : \"" + showPreroll + "\"";

            return "{" + _enable + _server + _networkId + _profile + _showPreroll + "}";
        }
    }

    /**
     * Link and ad-image/ad-link pairs for the home, live, on-demand, schedule and chat screens.
     * Each field maps to a map entry with the same name in merge().
     */
    public static final class ExternalURL implements Serializable
    {
        private static final long serialVersionUID = 4902090072328000098L;

        private String tos;

        private String privacy;

        private String faq;

        private String adHomeImage;
        private String adHomeLink;
        private String adLiveImage;
        private String adLiveLink;
        private String adOnDemandImage;
        private String adOnDemandLink;
        private String adScheduleImage;
        private String adScheduleLink;
        private String adChatImage;
        private String adChatLink;

        /**
         * Lists the fields in declaration order, thirteen pieces, the last one without a trailing
         * comma.
         */
        @Override
        public String toString()
        {
            String _tos = "\"tos\" : \"" + tos + "\",";
            String _privacy = "\"privacy\" : \"" + privacy + "\",";
            String _faq = "\"faq\" : \"" + faq + "\",";
            String _adHomeImage = "\"adHomeImage\" : \"" + adHomeImage + "\",";
            String _adHomeLink = "\"adHomeLink\" : \"" + adHomeLink + "\",";
            String _adLiveImage = "\"adLiveImage\" : \"" + adLiveImage + "\",";
            String _adLiveLink = "\"adLiveLink\" : \"" + adLiveLink + "\",";
            String _adOnDemandImage = "\"adOnDemandImage\" : \"" + adOnDemandImage + "\",";
            String _adOnDemandLink = "\"adOnDemandLink\" : \"" + adOnDemandLink + "\",";
            String _adScheduleImage = "\"adScheduleImage\" : \"" + adScheduleImage + "\",";
            String _adScheduleLink = "\"adScheduleLink\" : \"" + adScheduleLink + "\",";
            String _adChatImage = "\"adChatImage\" : \"" + adChatImage + "\",";
            String _adChatLink = "\"adChatLink\" : \"" + adChatLink + "\"";

            return "{" + _tos + _privacy + _faq + _adHomeImage + _adHomeLink + _adLiveImage + _adLiveLink +
                    _adOnDemandImage + _adOnDemandLink + _adScheduleImage + _adScheduleLink + _adChatImage +
                    _adChatLink + "}";
        }

        /**
         * The accessors below are plain field reads and writes with no validation; an empty string
         * is stored as given.
         */
        public String getAdHomeImage()
        {
            return adHomeImage;
        }

        public void setAdHomeImage(String adHomeImage)
        {
            this.adHomeImage = adHomeImage;
        }

        public String getAdHomeLink()
        {
            return adHomeLink;
        }

        public void setAdHomeLink(String adHomeLink)
        {
            this.adHomeLink = adHomeLink;
        }

        public String getAdLiveImage()
        {
            return adLiveImage;
        }

        public void setAdLiveImage(String adLiveImage)
        {
            this.adLiveImage = adLiveImage;
        }

        public String getAdLiveLink()
        {
            return adLiveLink;
        }

        public void setAdLiveLink(String adLiveLink)
        {
            this.adLiveLink = adLiveLink;
        }

        public String getAdOnDemandImage()
        {
            return adOnDemandImage;
        }

        public void setAdOnDemandImage(String adOnDemandImage)
        {
            this.adOnDemandImage = adOnDemandImage;
        }

        public String getAdOnDemandLink()
        {
            return adOnDemandLink;
        }

        public void setAdOnDemandLink(String adOnDemandLink)
        {
            this.adOnDemandLink = adOnDemandLink;
        }

        public String getAdScheduleImage()
        {
            return adScheduleImage;
        }

        public void setAdScheduleImage(String adScheduleImage)
        {
            this.adScheduleImage = adScheduleImage;
        }

        public String getAdScheduleLink()
        {
            return adScheduleLink;
        }

        public void setAdScheduleLink(String adScheduleLink)
        {
            this.adScheduleLink = adScheduleLink;
        }

        public String getAdChatImage()
        {
            return adChatImage;
        }

        public void setAdChatImage(String adChatImage)
        {
            this.adChatImage = adChatImage;
        }

        public String getAdChatLink()
        {
            return adChatLink;
        }

        public void setAdChatLink(String adChatLink)
        {
            this.adChatLink = adChatLink;
        }

        public void setTos(String tos)
        {
            this.tos = tos;
        }

        public String getTos()
        {
            return tos;
        }

        public void setPrivacy(String privacy)
        {
            this.privacy = privacy;
        }

        public String getPrivacy()
        {
            return privacy;
        }

        public void setFaq(String faq)
        {
            this.faq = faq;
        }

        public String getFaq()
        {
            return faq;
        }

    }

    /**
     * App status block. merge() exposes enable as "isValid" and invalidMsg as "invalidMessage", so
     * code that reads the map must use those keys rather than the field names.
     */
    public static final class App implements Serializable
    {
        private static final long serialVersionUID = -2396301117762569178L;

        /**
         * Kept as a string, so any check on it is a string comparison made by the caller.
         */
        private String enable;
        private String invalidTitle;
        private String invalidMsg;
        private String invalidLink;
        /**
         * Held and printed by toString() but not added to the map by merge(); it can be read only
         * through getSupportEmail().
         */
        private String supportEmail;

        /**
         * merge() calls this getter; it returns the stored value unchanged, including null.
         */
        public String getInvalidLink()
        {
            return invalidLink;
        }

        public void setInvalidLink(String invalidLink)
        {
            this.invalidLink = invalidLink;
        }

        public void setEnable(String enable)
        {
            this.enable = enable;
        }

        public String getEnable()
        {
            return enable;
        }

        public void setInvalidTitle(String invalidTitle)
        {
            this.invalidTitle = invalidTitle;
        }

        public String getInvalidTitle()
        {
            return invalidTitle;
        }

        public void setInvalidMsg(String invalidMsg)
        {
            this.invalidMsg = invalidMsg;
        }

        public String getInvalidMsg()
        {
            return invalidMsg;
        }

        public void setSupportEmail(String supportEmail)
        {
            this.supportEmail = supportEmail;
        }

        public String getSupportEmail()
        {
            return supportEmail;
        }

        @Override
        public String toString()
        {
            String _enable = "\"enable\" : \"" + enable + "\",";
            String _invalidTitle = "\"invalidTitle\" : \"" + invalidTitle + "\",";
            String _invalidMsg = "\"invalidMsg\" : \"" + invalidMsg + "\",";
            String _invalidLink = "\"invalidLink\" : \"" + invalidLink + "\",";
            String _supportEmail = "\"supportEmail\" : \"" + supportEmail + "\"";

            return "{" + _enable + _invalidTitle + _invalidMsg + _invalidLink + _supportEmail + "}";
        }
    }

    /**
     * Poll interval values as strings, with no unit conversion here; merge() copies them under the
     * bare field names.
     */
    public static final class PollInterval implements Serializable
    {
        private static final long serialVersionUID = -7344371134854411718L;

        private String schedule;
        private String config;
        private String twitter;
        private String vod;
        private String takeAction;

        public void setSchedule(String schedule)
        {
            this.schedule = schedule;
        }

        public String getSchedule()
        {
            return schedule;
        }

        public void setConfig(String config)
        {
            this.config = config;
        }

        public String getConfig()
        {
            return config;
        }

        public void setTwitter(String twitter)
        {
            this.twitter = twitter;
        }

        public String getTwitter()
        {
            return twitter;
        }

        public void setVod(String vod)
        {
            this.vod = vod;
        }

        public String getVod()
        {
            return vod;
        }

        public void setTakeAction(String takeAction)
        {
            this.takeAction = takeAction;
        }

        public String getTakeAction()
        {
            return takeAction;
        }

        @Override
        public String toString()
        {
            // Declaration order is kept; each value is quoted, so a numeric interval still appears
            // as a string such as "60".
            String _schedule = "\"schedule\" : \"" + schedule + "\",";
            String _config = "\"config\" : \"" + config + "\",";
            String _twitter = "\"twitter\" : \"" + twitter + "\",";
            String _vod = "\"vod\" : \"" + vod + "\",";
            String _takeAction = "\"takeAction\" : \"" + takeAction + "\"";

            return "{" + _schedule + _config + _twitter + _vod + _takeAction + "}";
        }
    }

    /**
     * Intro message and its version. Unlike the other groups, its fields carry AutoFill
     * annotations from the reflection-based parser.
     */
    public static final class Messages implements Serializable
    {
        private static final long serialVersionUID = -7809606328866448037L;

        /**
         * Annotation key is the same as the field name.
         */
        @AutoFill(key = "introMsg")
        private String introMsg;

        /**
         * Annotation key "version" with path "introMsg", which differs from the field name; the
         * accessors and merge() still use introMsg_version.
         */
        @AutoFill(key = "version", path = "introMsg")
        private String introMsg_version;

        public void setIntroMsg_version(String introMsg_version)
        {
            this.introMsg_version = introMsg_version;
        }

        public String getIntroMsg_version()
        {
            return introMsg_version;
        }

        public void setIntroMsg(String introMsg)
        {
            this.introMsg = introMsg;
        }

        public String getIntroMsg()
        {
            return introMsg;
        }

        /**
         * Prints the version before the message, the reverse of the field order; key order has no
         * meaning in the JSON-like output.
         */
        @Override
        public String toString()
        {
            String _introMsg_version = "\"introMsg_version\" : \"" + introMsg_version + "\",";
            String _introMsg = "\"introMsg\" : \"" + introMsg + "\"";

            return "{" + _introMsg_version + _introMsg + "}";
        }
    }

    /**
     * Country restriction values as given, with no splitting or parsing of invalidCountries here.
     */
    public static final class Geo implements Serializable
    {
        private static final long serialVersionUID = -2515179897114264701L;

        private String invalidCountries;
        private String invalidCountryMsg;

        public void setInvalidCountries(String invalidCountries)
        {
            this.invalidCountries = invalidCountries;
        }

        public String getInvalidCountries()
        {
            return invalidCountries;
        }

        public void setInvalidCountryMsg(String invalidCountryMsg)
        {
            this.invalidCountryMsg = invalidCountryMsg;
        }

        public String getInvalidCountryMsg()
        {
            return invalidCountryMsg;
        }

        @Override
        public String toString()
        {
            String _invalidCountries = "\"invalidCountries\" : \"" + invalidCountries + "\",";
            String _invalidCountryMsg = "\"invalidCountryMsg\" : \"" + invalidCountryMsg + "\"";

            return "{" + _invalidCountries + _invalidCountryMsg + "}";
        }
    }

    /**
     * Server and feed locations. merge() copies all twelve fields under their own names,
     * locCatServer included.
     */
    public static final class AppURL implements Serializable
    {
        private static final long serialVersionUID = 3912893299121021668L;

        private String locCatServer;
        private String locServer;
        private String locDLServer;
        private String locImgServer;
        private String locSolrServer;
        private String locVODDemo1;
        private String locVODDemo2;
        private String locVODDemo3;
        private String locEPGFeed1;
        private String locEPGFeed;
        private String locChannelServer;
        private String locTakeAction;

        public void setLocServer(String locServer)
        {
            this.locServer = locServer;
        }

        public String getLocServer()
        {
            return locServer;
        }

        public void setLocDLServer(String locDLServer)
        {
            this.locDLServer = locDLServer;
        }

        public String getLocDLServer()
        {
            return locDLServer;
        }

        public void setLocImgServer(String locImgServer)
        {
            this.locImgServer = locImgServer;
        }

        public String getLocImgServer()
        {
            return locImgServer;
        }

        public void setLocSolrServer(String locSolrServer)
        {
            this.locSolrServer = locSolrServer;
        }

        public String getLocSolrServer()
        {
            return locSolrServer;
        }

        public void setLocVODDemo1(String locVODDemo1)
        {
            this.locVODDemo1 = locVODDemo1;
        }

        public String getLocVODDemo1()
        {
            return locVODDemo1;
        }

        public void setLocVODDemo2(String locVODDemo2)
        {
            this.locVODDemo2 = locVODDemo2;
        }

        public String getLocVODDemo2()
        {
            return locVODDemo2;
        }

        public void setLocVODDemo3(String locVODDemo3)
        {
            this.locVODDemo3 = locVODDemo3;
        }

        public String getLocVODDemo3()
        {
            return locVODDemo3;
        }

        public void setLocEPGFeed1(String locEPGFeed1)
        {
            this.locEPGFeed1 = locEPGFeed1;
        }

        public String getLocEPGFeed1()
        {
            return locEPGFeed1;
        }

        public void setLocEPGFeed(String locEPGFeed)
        {
            this.locEPGFeed = locEPGFeed;
        }

        public String getLocEPGFeed()
        {
            return locEPGFeed;
        }

        public void setLocChannelServer(String locChannelServer)
        {
            this.locChannelServer = locChannelServer;
        }

        public String getLocChannelServer()
        {
            return locChannelServer;
        }

        public void setLocTakeAction(String locTakeAction)
        {
            this.locTakeAction = locTakeAction;
        }

        public String getLocTakeAction()
        {
            return locTakeAction;
        }

        /**
         * Builds its pieces in the same quoted style as the other groups; the last piece has no
         * trailing comma before the closing brace.
         */
        @Override
        public String toString()
        {
            String _locServer = "\"locServer\" : \"" + locServer + "\",";
            String _locDLServer = "\"locDLServer\" : \"" + locDLServer + "\",";
            String _locImgServer = "\"locImgServer\" : \"" + locImgServer + "\",";
            String _locSolrServer = "\"locSolrServer\" : \"" + locSolrServer + "\",";
            String _locVODDemo1 = "\"locVODDemo1\" : \"" + locVODDemo1 + "\",";
            String _locVODDemo2 = "\"locVODDemo2\" : \"" + locVODDemo2 + "\",";
            String _locVODDemo3 = "\"locVODDemo3\" : \"" + locVODDemo3 + "\",";
            String _locEPGFeed1 = "\"locEPGFeed1\" : \"" + locEPGFeed1 + "\",";
            String _locEPGFeed = "\"locEPGFeed\" : \"" + locEPGFeed + "\",";
            String _locChannelServer = "\"locChannelServer\" : \"" + locChannelServer + "\",";
            String _locTakeAction = "\"locTakeAction\" : \"" + locTakeAction + "\"";

            return "{" + _locServer + _locDLServer + _locImgServer + _locSolrServer + _locVODDemo1 + _locVODDemo2 + _locVODDemo3 + _locEPGFeed1 + _locEPGFeed + _locChannelServer + _locTakeAction +
                    "}";
        }

        /**
         * merge() reads the field directly rather than through this getter; both give the same
         * value.
         */
        public String getLocCatServer()
        {
            return locCatServer;
        }

        public void setLocCatServer(String locCatServer)
        {
            this.locCatServer = locCatServer;
        }
    }
}
