/*
 * Describes one publishing-point request: which stream, its game variant and status, playback
 * options, network type, a token and free-form extras. Callers set fields and may call
 * generateToken to stamp a token derived from the type, the id and a secret. getPost then turns
 * the set fields into an ordered list of form parameters for the request. The fields are plain
 * mutable state with no validation, so getPost alone decides what is sent.
 */
package com.garlavo.nlservices.bean;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NLPublishingPoints {
    private Type type;

    private String id;

    private String pp;

    private String bitrate;

    private String st;

    private String dur;

    private GameType gt;

    private GameStatus gs;

    private boolean trailer;

    private boolean audio;

    /**
     * Starts at -1 so getPost omits cam until a value of 0 or more is set.
     */
    private int cam = -1;

    private String event;

    /**
     * Set directly or by generateToken; getPost sends it only when it is not empty.
     */
    private String token;

    /**
     * NLServicesManager fills this from the device's network when it is still null.
     */
    private NetworkType nt;

    private String aprid;

    private String aptoken;

    private String apridrss;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public GameType getGt() {
        return gt;
    }

    public void setGt(GameType gt) {
        this.gt = gt;
    }

    public GameStatus getGs() {
        return gs;
    }

    public void setGs(GameStatus gs) {
        this.gs = gs;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public NetworkType getNt() {
        return nt;
    }

    public void setNt(NetworkType nt) {
        this.nt = nt;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public void setTrailer(boolean trailer) {
        this.trailer = trailer;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public int getCam() {
        return cam;
    }

    public void setCam(int cam) {
        this.cam = cam;
    }



    public String getAprid() {
        return aprid;
    }

    public void setAprid(String aprid) {
        this.aprid = aprid;
    }

    public String getAptoken() {
        return aptoken;
    }

    public void setAptoken(String aptoken) {
        this.aptoken = aptoken;
    }

    public String getApridrss() {
        return apridrss;
    }

    public void setApridrss(String apridrss) {
        this.apridrss = apridrss;
    }

    /**
     * getPost appends these entries after all the fixed parameters.
     */
    private Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }


    /**
     * Requires a type to be set, since getType() is dereferenced; it signs the type's string
     * value, e.g. GAME gives "game".
     */
    public void generateToken( String secret) {
        generateToken(getType().getValue(), getId(), secret);
    }

    /**
     * Joins the secret, the current milliseconds, the type and the id with dots, e.g. time 1000,
     * type "game" and id "42" hash "<secret>.1000.game.42". The token becomes that timestamp, a
     * dot and the 32 hex characters of the 16-byte MD5 digest, so the timestamp travels in clear
     * beside the digest.
     */
    public void generateToken( String type, String id, String secret) {
        try {
            final String timeStamp = String.valueOf(System.currentTimeMillis());
            final StringBuffer sb = new StringBuffer();
            sb.append(secret);
            sb.append(".");
            sb.append(timeStamp);
            sb.append(".");
            sb.append(type);
            sb.append(".");
            sb.append(id);

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // The joined string is hashed as UTF-8 bytes, so ids with non-ASCII characters hash by
            // their UTF-8 form.
            md.update(sb.toString().getBytes("UTF-8"));
            byte[] md5 = md.digest();

            StringBuffer digestString = new StringBuffer();

            for (int i = 0; i < md5.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, e.g. byte -1 gives "ff"
                // rather than a negative value, and byte 10 gives "a", which is padded to "0a".
                String h = Integer.toHexString(0xFF & md5[i]);
                // pad single hex digits to two characters
                if (h.length() == 1) {
                    digestString.append("0");
                }
                digestString.append(Integer.toHexString(0xFF & md5[i]));
            }
            setToken(timeStamp + "." + digestString.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Game Status
     */
    public enum GameStatus {
        /**
         * getPost sends these strings as gs.
         */
        LIVE("1"),
        DVR("2"),
        ARCHIVED("3");

        private String value;

        private GameStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Game Type
     */
    public enum GameType {
        /**
         * Each value is a distinct power of two written in decimal; getPost sends the chosen one's
         * string as gt.
         */
        BROADCAST("1"),
        HOME("2"),
        AWAY("4"),
        CONDENSED_BROADCAST("8"),
        CONDENSED_HOME("16"),
        CONDENSED_AWAY("32"),
        CONTINUOUS_HIGHLIGHT("64"),
        HALFTIME_HIGHLIGHT("128"),
        AUDIO("256"),
        AUDIO_HOME("512"),
        AUDIO_AWAY("1024");

        private String value;

        private GameType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getPost sends this string as type, and generateToken(secret) signs it.
     */
    public enum Type {
        VIDEO("video"),
        CHANNEL("channel"),
        GAME("game");

        private String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getPost sends these strings as nt.
     */
    public enum NetworkType {
        WIFI("1"),
        CARRIER("2");

        private String value;

        private NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Builds parameters in a fixed order and skips null enums, null or empty strings, false flags
     * and a negative cam; e.g. type GAME, id "42" and defaults elsewhere give exactly [type=game,
     * id=42].
     */
    public List<NameValuePair> getPost() {
        final List<NameValuePair> ppt = new ArrayList<NameValuePair>();

        Type _type = getType();
        String _id = getId();
        String _pp = getPp();
        String _bitrate = getBitrate();
        String _st = getSt();
        String _dur = getDur();
        GameType _gt = getGt();
        GameStatus _gs = getGs();
        boolean _trailer = isTrailer();
        boolean _audio = isAudio();
        int _cam = getCam();
        String _event = getEvent();
        String _token = getToken();
        NetworkType _nt = getNt();
        String _aprid = getAprid();
        String _aptoken = getAptoken();
        String _apridrss = getApridrss();
        Map<String, String> _extras = getExtras();

        if (_type != null) ppt.add(new BasicNameValuePair("type", _type.getValue()));
        if (!TextUtils.isEmpty(_id)) ppt.add(new BasicNameValuePair("id", _id));
        if (!TextUtils.isEmpty(_pp)) ppt.add(new BasicNameValuePair("pp", _pp));
        if (!TextUtils.isEmpty(_bitrate)) ppt.add(new BasicNameValuePair("bitrate", _bitrate));
        if (!TextUtils.isEmpty(_st)) ppt.add(new BasicNameValuePair("st", _st));
        if (!TextUtils.isEmpty(_dur)) ppt.add(new BasicNameValuePair("dur", _dur));
        if (_gt != null) ppt.add(new BasicNameValuePair("gt", _gt.getValue()));
        if (_gs != null) ppt.add(new BasicNameValuePair("gs", _gs.getValue()));
        // Flags are sent only as "true"; false is expressed by leaving the name out.
        if (_trailer) ppt.add(new BasicNameValuePair("trailer", "true"));
        if (_audio) ppt.add(new BasicNameValuePair("audio", "true"));
        if (_cam >= 0) ppt.add(new BasicNameValuePair("cam", String.valueOf(_cam)));
        if (!TextUtils.isEmpty(_event)) ppt.add(new BasicNameValuePair("event", _event));
        if (!TextUtils.isEmpty(_token)) ppt.add(new BasicNameValuePair("token", _token));
        if (_nt != null) ppt.add(new BasicNameValuePair("nt", _nt.getValue()));
        if (!TextUtils.isEmpty(_aprid)) ppt.add(new BasicNameValuePair("aprid", _aprid));
        if (!TextUtils.isEmpty(_aptoken)) ppt.add(new BasicNameValuePair("aptoken", _aptoken));
        if (!TextUtils.isEmpty(_apridrss)) ppt.add(new BasicNameValuePair("apridrss", _apridrss));
        // Extras come last, in the map's iteration order, and are not checked against the fixed
        // names, so an extra named "id" adds a second id pair.
        if (_extras != null && !_extras.isEmpty()) {
            for (Map.Entry<String, String> ne : _extras.entrySet()) {
                ppt.add(new BasicNameValuePair(ne.getKey(), ne.getValue()));
            }
        }
        return ppt;
    }
}
