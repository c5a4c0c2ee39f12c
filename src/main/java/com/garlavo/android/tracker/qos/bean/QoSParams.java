/*
 * Collects the key/value fields of a playback quality report into three string maps, one each for
 * heartbeat, stop and error events. Calls to the put methods update one, two or all three maps.
 * The get methods then turn each map into a list of name/value pairs. Builder and its Channel,
 * Program and Game subclasses check that required setters were called and construct an instance
 * through the protected constructor. They then add the fields specific to the content kind,
 * including a composed stream description. fill copies shared QoSConfig values into all three
 * maps; the shown code never calls it.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.NLQoSTracker;
import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QoSParams implements Serializable
{
    private static final long serialVersionUID = 8457699197937575902L;

    // key
    public static final String KEY                 = QoSParams.class.getName();

    // common
    private QoSConfig          mQosConfig;

    // data maps
    private final HashMap<String, String> mMaps          = new HashMap<String, String>();
    /**
     * Parameters for STOP reports. Each map carries its own eventType from reset(), so a put
     * method that writes only the heartbeat map leaves the stop and error reports without that
     * field.
     */
    private final HashMap<String, String> mStopMaps      = new HashMap<String, String>();
    /**
     * Parameters for ERROR reports; only this map receives errorCode and errorMsg.
     */
    private final HashMap<String, String> mErrorMaps = new HashMap<String, String>();

    //base attributes
    private Boolean mIsFullScreen;
    /**
     * The base attributes are kept as fields as well as map entries so that Builder(QoSParams) can
     * copy them into a new builder.
     */
    private String mStreamURL;
    private Boolean mIsLiveStream;

    // last cumulative drop-frame total passed to putDropFrameCount
    private int mLastDropFrameCount;

    /**
     * The base attributes stay null here, so windowMode, streamURL and streamType are absent until
     * the matching put methods are called.
     */
    public QoSParams()
    {
        reset();
    }

    /**
     * Used by Builder.builder() only after it has checked the base setters; the maps are reset
     * first so that refreshParams writes into freshly seeded maps.
     */
    protected QoSParams(Builder builder) {
        reset();

        mIsFullScreen = builder.mIsFullScreen;
        mStreamURL = builder.mStreamURL;
        mIsLiveStream = builder.mIsLiveStream;

        // mIsFullScreen and mIsLiveStream are unboxed by putWindowMode and putStreamType, so they
        // must be non-null at this point, which the Builder checks cover.
        refreshParams();
    }


    /**
     * Writes the stored base attributes into the maps; a null mStreamURL is skipped by
     * putStreamURL.
     */
    private void refreshParams() {
        putWindowMode(mIsFullScreen);
        putStreamURL(mStreamURL);
        putStreamType(mIsLiveStream);
    }

    /**
     * Empties all three maps, including eventType, so reports built right after this call have no
     * event type until reset() runs.
     */
    public void clear()
    {
        mMaps.clear();
        mStopMaps.clear();
        mErrorMaps.clear();
    }

    /**
     * Each map is seeded with its event type after clearing, so every other field is dropped and
     * only eventType is left.
     */
    public void reset()
    {
        clear();
        mMaps.put("eventType", "HEARTBEAT");
        mStopMaps.put("eventType", "STOP");
        mErrorMaps.put("eventType", "ERROR");
    }

    /**
     * Copies the config into all three maps and keeps a reference to it; it returns this for
     * chaining.
     */
    public QoSParams fill(QoSConfig c)
    {
        mQosConfig = c;
        innerPutConfig(mMaps, c);
        innerPutConfig(mStopMaps, c);
        innerPutConfig(mErrorMaps, c);
        return this;
    }

    /**
     * Reads only the heartbeat map, so the result is true only when putWindowMode has stored a
     * value equal to "fullscreen" ignoring case.
     */
    public boolean isFullscreen()
    {
        String mode = mMaps.get("windowMode");
        return "fullscreen".equalsIgnoreCase(mode);
    }

    /**
     * Returns a new list on each call, so later puts do not change a list already returned; pair
     * order follows HashMap iteration, not the order of insertion.
     */
    public List<NameValuePair> getHeartBeat()
    {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(mMaps.size());
        final Set<String> key = mMaps.keySet();
        for (String k: key)
            list.add(new BasicNameValuePair(k, mMaps.get(k)));
        return list;
    }

    /**
     * Same conversion as getHeartBeat, over the stop map.
     */
    public List<NameValuePair> getStop()
    {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(mStopMaps.size());
        final Set<String> key = mStopMaps.keySet();
        for (String k: key)
            list.add(new BasicNameValuePair(k, mStopMaps.get(k)));
        return list;
    }

    /**
     * Same conversion as getHeartBeat, over the error map.
     */
    public List<NameValuePair> getError()
    {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(mErrorMaps.size());
        final Set<String> key = mErrorMaps.keySet();
        for (String k: key)
            list.add(new BasicNameValuePair(k, mErrorMaps.get(k)));
        return list;
    }

    /**
     * Looks up the heartbeat map only; stop and error values cannot be read back here.
     */
    public String get(String key)
    {
        return mMaps.get(key);
    }

    /**
     * Generic heartbeat-only setter: a null or empty key is ignored, and a null or empty value
     * removes the key instead of storing it.
     */
    public void put(String key, String value)
    {
        if (key != null && key.length() > 0)
        {
            if (value != null && value.length() > 0)
                mMaps.put(key, value);
            else
                mMaps.remove(key);
        }
    }

    /**
     * Negative ids are ignored and leave any earlier msgID in place.
     */
    public void putMsgID(int id)
    {
        if(id >= 0) {
            mMaps.put("msgID", String.valueOf(id));
            mStopMaps.put("msgID", String.valueOf(id));
            mErrorMaps.put("msgID", String.valueOf(id));
        }
    }

    public void putViewID(String viewID)
    {
        if(viewID != null) {
            mMaps.put("viewID", viewID);
            mStopMaps.put("viewID", viewID);
            mErrorMaps.put("viewID", viewID);
        }
    }

    /**
     * Zero or negative startup times are ignored; the value goes to the heartbeat map only.
     */
    public void putStartupTime(long startupTime)
    {
        if(startupTime > 0) {
            mMaps.put("startupTime", String.valueOf(startupTime));
        }
    }

    public void putSwitchMethod(String switchMethod){
        if(switchMethod != null) {
            mMaps.put("switchMethod", switchMethod);
        }
    }

    /**
     * The URL goes to all three maps, while cdnName, the URL's host, goes to the heartbeat map
     * only.
     */
    public QoSParams putStreamURL(String streamURL)
    {
        if (streamURL != null)
        {
            mMaps.put("streamURL", streamURL);
            mStopMaps.put("streamURL", streamURL);
            mErrorMaps.put("streamURL", streamURL);

            try
            {
                // For a URL with host h, cdnName becomes h; a URL with no host part yields an
                // empty host string.
                String host = new URL(streamURL).getHost();
                mMaps.put("cdnName", host);
            }
            catch (MalformedURLException e)
            {
                // A malformed URL still keeps the streamURL entries written above, and any earlier
                // cdnName is left unchanged.
                ;
            }
        }

        return this;
    }

    public QoSParams putStreamDescription(String des)
    {
        if (des != null)
        {
            mMaps.put("streamDescription", des);
            mStopMaps.put("streamDescription", des);
            mErrorMaps.put("streamDescription", des);
        }

        return this;
    }

    public QoSParams putStreamType(boolean isLiveStream)
    {
        // Live streams are encoded as "0" and all others as "1"; for example, true writes "0".
        final String streamType = String.valueOf(isLiveStream ? 0 : 1);

        mMaps.put("streamType", streamType);
        mStopMaps.put("streamType", streamType);
        mErrorMaps.put("streamType", streamType);

        return this;
    }

    /**
     * Stored in the heartbeat map only, as the decimal string of the given value.
     */
    public QoSParams putStreamLength(long duration)
    {
        mMaps.put("streamLength", String.valueOf(duration));
        return this;
    }

    /**
     * playTime is written to all three maps, so stop and error reports carry the last value
     * passed.
     */
    public QoSParams putPlaytime(long playTime)
    {
        mMaps.put("playTime", String.valueOf(playTime));
        mStopMaps.put("playTime", String.valueOf(playTime));
        mErrorMaps.put("playTime", String.valueOf(playTime));

        return this;
    }

    public QoSParams putBitrate(int bitrate)
    {
        mMaps.put("bitrate", String.valueOf(bitrate));
        return this;
    }

    /**
     * Stores the new total and the absolute difference from the previous total; for example, 1000
     * then 1500 writes bytesLoaded "1500" and bytesLoadedDelta "500".
     */
    public QoSParams putBytesLoaded(long bytesLoaded)
    {
        final String hasLoaded = mMaps.get("bytesLoaded");
        long loaded = 0;
        if(hasLoaded != null) {
            // The stored string was written by this method as a long, so parsing it yields the
            // previous total; with no previous entry the previous total is 0 and the delta equals
            // the new total.
            loaded = Long.valueOf(hasLoaded);
        }

        mMaps.put("bytesLoaded", String.valueOf(bytesLoaded));
        mMaps.put("bytesLoadedDelta", String.valueOf(Math.abs((bytesLoaded - loaded))));

        return this;
    }

    public QoSParams putDropFrameCount(int dropFrameCount)
    {
        // The previous total is subtracted, so what is written is the difference from the total
        // passed last time. For example, 3 passed before and 10 passed now writes 7.
        final String drop = mMaps.get("dropFrameCount");
        int dropFrame = 0;
        if(drop != null) {
            // The first call finds no entry, so the previous total is taken as 0 and the full
            // count is written; for example, a first call with 5 writes 5.
            dropFrame = mLastDropFrameCount;
        }

        mMaps.put("dropFrameCount", String.valueOf(dropFrameCount - dropFrame));
        mLastDropFrameCount = dropFrameCount;

        return this;
    }

    /**
     * Stores the ID in all three maps, passing it through QoSUtil.encryptUserID unless it already
     * looks encoded.
     */
    public QoSParams putUserID(String userID)
    {
        if (userID != null)
        {
            boolean encrypted = false;
            // A value counts as already encoded when it contains dashes and every dash-separated
            // piece is exactly two characters, as in "ab-cd-ef"; "abc-de" fails and is encoded.
            if (userID.contains("-"))
            {
                final String[] chars = userID.split("-");
                // The length check covers input made only of dashes, whose split gives an empty
                // array; such input is treated as not encoded.
                if(chars != null && chars.length > 0) {
                    encrypted = true;
                    for (String ch: chars)
                    {
                        if (ch.length() != 2)
                        {
                            encrypted = false;
                            break;
                        }
                    }
                }
            }

            if (!encrypted)
                userID = QoSUtil.encryptUserID(userID);

            mMaps.put("userID", userID);
            mStopMaps.put("userID", userID);
            mErrorMaps.put("userID", userID);
        }

        return this;
    }

    public QoSParams putProgID(String progID)
    {
        if(progID != null) {
            mMaps.put("progID", progID);
            mStopMaps.put("progID", progID);
            mErrorMaps.put("progID", progID);
        }

        return this;
    }

    /**
     * progType goes to the heartbeat map only.
     */
    public QoSParams putProgType(String progType)
    {
        if(progType != null) {
            mMaps.put("progType", progType);
        }

        return this;
    }

    public QoSParams putGameID(String gameID)
    {
        if(gameID != null) {
            mMaps.put("gameID", gameID);
            mStopMaps.put("gameID", gameID);
            mErrorMaps.put("gameID", gameID);
        }

        return this;
    }

    public QoSParams putGameDate(String gameDate)
    {
        if(gameDate != null) {
            mMaps.put("gameDate", gameDate);
            mStopMaps.put("gameDate", gameDate);
            mErrorMaps.put("gameDate", gameDate);
        }

        return this;
    }

    public QoSParams putHomeTeam(String homeTeam)
    {
        if(homeTeam != null) {
            mMaps.put("homeTeam", homeTeam);
            mStopMaps.put("homeTeam", homeTeam);
            mErrorMaps.put("homeTeam", homeTeam);
        }

        return this;
    }

    public QoSParams putAwayTeam(String awayTeam)
    {
        if(awayTeam != null) {
            mMaps.put("awayTeam", awayTeam);
            mStopMaps.put("awayTeam", awayTeam);
            mErrorMaps.put("awayTeam", awayTeam);
        }

        return this;
    }

    /**
     * The stored text comes from QoSUtil.formatWindowMode and is what isFullscreen compares
     * against.
     */
    public QoSParams putWindowMode(boolean isFullscreen)
    {
        mMaps.put("windowMode", QoSUtil.formatWindowMode(isFullscreen));
        return this;
    }

    /**
     * Stored in the heartbeat map only, with no null check.
     */
    public QoSParams putPPT(String ppt){
        mMaps.put("ppt", ppt);
        return this;
    }

    /**
     * A product id put here takes precedence over the config, because innerPutConfig fills
     * productID only when the map has no non-empty value.
     */
    public QoSParams putProductId(String productId){
        mMaps.put("productID", productId);
        mStopMaps.put("productID", productId);
        mErrorMaps.put("productID", productId);
        return this;
    }

    public QoSParams putPlayerInformation(String info){
        mMaps.put("player", info);
        mStopMaps.put("player", info);
        mErrorMaps.put("player", info);
        return this;
    }

    /**
     * heartbeat:HEARTBEAT
     * stop:STOP
     * error:ERROR
     */
    public QoSParams putEventType(String type){
        // Changes only the heartbeat map's eventType; stop and error maps keep STOP and ERROR from
        // reset(). A null type is ignored.
        if (type != null){
            mMaps.put("eventType", type);
        }
        return this;
    }

    /**
     * The network type is looked up once and the same string is written to all three maps; a null
     * context leaves them unchanged.
     */
    public QoSParams putNetworkType(Context context){
        if (context != null){
            final String type = QoSUtil.getNetworkType(context);
            mMaps.put("networkType", type);
            mStopMaps.put("networkType", type);
            mErrorMaps.put("networkType", type);
        }
        return this;
    }

    /**
     * Writes to the error map only; each argument is skipped when null, so a code can be set
     * without a message.
     */
    public QoSParams putErrorMsg(String errorCode, String errorMsg){
        if (errorCode != null){
            mErrorMaps.put("errorCode", errorCode);
        }
        if (errorMsg != null){
            mErrorMaps.put("errorMsg", errorMsg);
        }
        return this;
    }

    /**
     * A null config leaves the map unchanged.
     */
    private void innerPutConfig(HashMap<String, String> map, QoSConfig c)
    {
        if (c != null)
        {
            map.put("siteID", c.siteID);
            map.put("clientID", c.clientID);
            map.put("deviceType", c.deviceType);
            map.put("appType", c.appType);
            // The config interval is multiplied by 1000 as a long, so 30 becomes "30000" without
            // int overflow.
            map.put("updateInterval", String.valueOf(c.updateInterval * 1000L));
            map.put("convention",c.convention);
            map.put("appVersion", c.appVersion);
            map.put("os", c.os);

            // An existing non-empty productID, for example from putProductId, is kept; the config
            // value fills it only when absent or empty.
            if(TextUtils.isEmpty(map.get("productID"))) {
                map.put("productID", c.productID);
            }

            // carrierName is written only when non-empty, so an earlier value survives a config
            // without one.
            if(c.carrierName != null && c.carrierName.length() > 0){
                map.put("carrierName", c.carrierName);
            }
        }
    }

    /**
     * Records the base attributes and optional user id and time zone; builder() checks that the
     * required setters were called and then creates the instance. Subclasses use the created
     * instance through mQosParams.
     */
    public static class Builder {
        Boolean mIsFullScreen;
        String mStreamURL;
        Boolean mIsLiveStream;

        String mUserId;
        TimeZone mTimeZone;
        QoSParams mQosParams;

        /**
         * Tracked separately because a null stream URL is allowed, so a null mStreamURL cannot
         * show whether setStreamUrl ran.
         */
        boolean streamUrlCalled = false;

        public Builder() {

        }

        /**
         * Copies only the three base attributes; streamUrlCalled is not set here, so builder()
         * still checks for a setStreamUrl call.
         */
        public Builder(QoSParams params) {
            mIsFullScreen = params.mIsFullScreen;
            mStreamURL = params.mStreamURL;
            mIsLiveStream = params.mIsLiveStream;
        }

        protected Builder setFullScreen(boolean isFullScreen) {
            mIsFullScreen = isFullScreen;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            mTimeZone = timeZone;
            return this;
        }

        protected Builder setStreamUrl(String streamUrl) {
            streamUrlCalled = true;
            mStreamURL = streamUrl;
            return this;
        }

        protected Builder setLiveStream(boolean isLiveStream) {
            mIsLiveStream = isLiveStream;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        /**
         * Each missing required setter is reported through NLQoSTracker.throwException before the
         * instance is created.
         */
        public QoSParams builder() {
            if (mIsFullScreen == null) {
                NLQoSTracker.throwException("Qos Parameters Base Builder Must Call setFullScreen()!");
            }
            if (mIsLiveStream == null) {
                NLQoSTracker.throwException("Qos Parameters Base Builder Must Call setLiveStream()!");
            }

            if (!streamUrlCalled) {
                NLQoSTracker.throwException("Qos Parameters Base Builder Must Call setStreamUrl()!");
            }

            // Stored so that subclass builder() methods can add their own fields to the same
            // instance after calling super.builder().
            mQosParams = new QoSParams(this);

            return mQosParams;
        }
    }

    /**
     * Builder for channel content: adds progID and a description made from the program id and the
     * given description, plus optional user id, product id and PPT.
     */
    public static class ChannelBuilder extends Builder {

        public String mProgId;
        public String mStreamDescription;
        public String mPPT;
        public String mProductId;

        boolean progIdCalled = false;
        boolean streamDescriptionCalled = false;

        public ChannelBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public ChannelBuilder setProgId(String id) {
            progIdCalled = true;
            mProgId = id;
            return this;
        }

        public ChannelBuilder setStreamDescription(String streamDescription){
            streamDescriptionCalled = true;
            mStreamDescription = streamDescription;
            return this;
        }

        public ChannelBuilder setPPT(JSONObject ppt){
            if (ppt != null) {
                mPPT = ppt.toString();
            }
            return this;
        }

        public ChannelBuilder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        @Override
        public QoSParams builder(){
            // Runs the base checks and creates mQosParams, which the steps below fill in.
            super.builder();

            if (!progIdCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setProgId()!");
            } else {
                mQosParams.putProgID(mProgId);
            }

            if (!streamDescriptionCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setSreamDescription()!");
            } else {
                // The description is prefixed with the program id; for example, id "7" and
                // description "News" give "7 : News".
                mQosParams.putStreamDescription(mProgId + " : " + mStreamDescription);
            }

            if (!TextUtils.isEmpty(mUserId)) {
                mQosParams.putUserID(mUserId);
            }

            if (!TextUtils.isEmpty(mProductId)) {
                mQosParams.putProductId(mProductId);
            }

            if (!TextUtils.isEmpty(mPPT)) {
                mQosParams.putPPT(mPPT);
            }

            return mQosParams;
        }
    }

    /**
     * Builder for program content; its fields and build steps match ChannelBuilder apart from the
     * wording of the reported messages.
     */
    public static class ProgramBuilder extends Builder {

        public String mProgId;
        public String mStreamDescription;
        public String mPPT;
        public String mProductId;

        boolean progIdCalled = false;
        boolean streamDescriptionCalled = false;

        public ProgramBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public ProgramBuilder setProgId(String id) {
            progIdCalled = true;
            mProgId = id;
            return this;
        }

        public ProgramBuilder setStreamDescription(String streamDescription){
            streamDescriptionCalled = true;
            mStreamDescription = streamDescription;
            return this;
        }

        public ProgramBuilder setPPT(JSONObject ppt){
            if (ppt != null) {
                mPPT = ppt.toString();
            }
            return this;
        }

        public ProgramBuilder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        @Override
        public QoSParams builder(){
            super.builder();

            if (!progIdCalled) {
                NLQoSTracker.throwException("Qos Parameters Program Builder Must Call setProgId()!");
            } else {
                mQosParams.putProgID(mProgId);
            }

            if (!streamDescriptionCalled) {
                NLQoSTracker.throwException("Qos Parameters Program Builder Must Call setSreamDescription()!");
            } else {
                // Same "id : description" format as the channel builder; a null id or description
                // appears as the text "null".
                mQosParams.putStreamDescription(mProgId + " : " + mStreamDescription);
            }

            if (!TextUtils.isEmpty(mUserId)) {
                mQosParams.putUserID(mUserId);
            }

            if (!TextUtils.isEmpty(mProductId)) {
                mQosParams.putProductId(mProductId);
            }

            if (!TextUtils.isEmpty(mPPT)) {
                mQosParams.putPPT(mPPT);
            }

            return mQosParams;
        }
    }

    /**
     * Builder for game content: requires date, team names, game id and event name, then writes
     * date, teams, game id and a composed stream description. Optional user id, product id and PPT
     * are added after the description.
     */
    public static class GameBuilder extends Builder {
        public Date mGameDate;
        public String mProgId;
        public String mHomeTeamName;
        public String mAwayTeamName;
        public String mGameId;
        public String mEventName;
        public String mPPT;
        public String mProductId;

        boolean gameDateCalled = false;
        boolean homeTeamNameCalled = false;
        boolean awayTeamNameCalled = false;
        boolean gameIdCalled = false;
        boolean eventNameCalled = false;

        public GameBuilder(boolean isFullScreen, String streamURL, boolean isLiveStream) {
            setFullScreen(isFullScreen);
            setStreamUrl(streamURL);
            setLiveStream(isLiveStream);
        }

        public GameBuilder setGameDate(Date gameDate) {
            gameDateCalled = true;
            mGameDate = gameDate;
            return this;
        }

        public GameBuilder setProgId(String id) {
            mProgId = id;
            return this;
        }

        public GameBuilder setHomeTeamName(String homeTeamName) {
            homeTeamNameCalled = true;
            mHomeTeamName = homeTeamName;
            return this;
        }

        public GameBuilder setAwayTeamName(String awayTeamName){
            awayTeamNameCalled = true;
            mAwayTeamName = awayTeamName;
            return this;
        }

        public GameBuilder setGameId(String gameId) {
            gameIdCalled = true;
            mGameId = gameId;
            return this;
        }

        public GameBuilder setEventName(String eventName) {
            eventNameCalled = true;
            mEventName = eventName;
            return this;
        }

        public GameBuilder setPPT(JSONObject ppt){
            if (ppt != null) {
                mPPT = ppt.toString();
            }
            return this;
        }

        public GameBuilder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        @Override
        public QoSParams builder() {
            // mTimeZone from setTimeZone controls how the game date is formatted below.
            super.builder();

            String gameDate = null;
            final StringBuffer sb = new StringBuffer();

            if (!gameDateCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setGameDate()!");
            } else {
                // gameDate stays null if setGameDate was not called and then appears as "null" in
                // the description; a null date set explicitly gives an empty string.
                gameDate = getGameTime(mTimeZone, this.mGameDate);
                mQosParams.putGameDate(gameDate);
            }

            if (!homeTeamNameCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setHomeTeamName()!");
            } else {
                // When an event name is given, each team field is a single space instead of a
                // name; without one, an empty name becomes "NO HOME TEAM" or "NO AWAY TEAM".
                if (!TextUtils.isEmpty(mEventName)){
                    mQosParams.putHomeTeam(" ");
                } else {
                    mQosParams.putHomeTeam(TextUtils.isEmpty(mHomeTeamName)?"NO HOME TEAM":mHomeTeamName);
                }
            }

            if (!awayTeamNameCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setAwayTeamName()!");
            } else {
                if (!TextUtils.isEmpty(mEventName)){
                    mQosParams.putAwayTeam(" ");
                } else {
                    mQosParams.putAwayTeam(TextUtils.isEmpty(mAwayTeamName)?"NO AWAY TEAM":mAwayTeamName);
                }
            }

            if (!gameIdCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setGameId()!");
            } else {
                mQosParams.putGameID(mGameId);
            }

            if (!eventNameCalled) {
                NLQoSTracker.throwException("Qos Parameters Channel Builder Must Call setEventName()!");
            }

            // With both team names present, the text reads "Away@Home on <date> [gameId]";
            // otherwise the event name takes their place, as in "Final on <date> [gameId]".
            if (!TextUtils.isEmpty(mHomeTeamName) && !TextUtils.isEmpty(mAwayTeamName)){
                sb.append(mAwayTeamName).append("@").append(mHomeTeamName).append(" on ")
                        .append(gameDate).append(" [").append(mGameId).append("]");
            } else {
                sb.append(mEventName).append(" on ")
                        .append(gameDate).append(" [").append(mGameId).append("]");
            }

            // This composed text is passed to putStreamDescription and goes to all three maps.
            mQosParams.putStreamDescription(sb.toString());

            if (!TextUtils.isEmpty(mUserId)) {
                mQosParams.putUserID(mUserId);
            }

            if (!TextUtils.isEmpty(mProductId)) {
                mQosParams.putProductId(mProductId);
            }

            if (!TextUtils.isEmpty(mPPT)) {
                mQosParams.putPPT(mPPT);
            }

            return mQosParams;
        }

        /**
         * Formats the date as yyyy-MM-dd in the given time zone,
         * falling back to US/Eastern when none is set.
         */
        private static String getGameTime(TimeZone timeZone, Date date) {
            // A null date gives an empty string, so the game date field is present but blank.
            if (date == null) {
                return "";
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            if (null == timeZone) {
                sdf.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            } else {
                sdf.setTimeZone(timeZone);
            }

            String strDate = sdf.format(date);

            return strDate;
        }
    }
}
