/*
 * Holds the session data returned by a login: a response constructor copies eight string values
 * and nine flags out of the response data map, and a parcel constructor and writeToParcel carry
 * the same seventeen fields after the base fields. The two parcel methods share one fixed order,
 * base first, then strings, then flags, so adding or reordering a field means editing both in
 * step. Getters and setters expose each field with no checks.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;
import com.garlavo.common.util.ParseUtil;

import java.util.HashMap;

public class LoginResult extends BaseResult implements Parcelable {

    /**
     * String values copied verbatim from the response map; any key the response lacks leaves its
     * field null, since HashMap.get returns null for absent keys.
     */
    private String token;
    private String currentTime;
    private String userName;
    private String givenName;
    private String currentDate;
    private String ppvGames;

    /**
     * Flags parsed from response strings by ParseUtil.parseBoolean, and carried through a parcel
     * as ints.
     */
    private boolean hasSubscription;
    private boolean isLoggedIn;
    private boolean hasPPV;
    private boolean isVIP;

    private String teamSub;
    private String mso;

    private boolean premium;
    private boolean premiumpkg;
    private boolean live;
    private boolean refresh;
    private boolean teamPlayoffs;

    public LoginResult() {
        super();
    }

    /**
     * Expects ar to supply a data map; the base constructor runs first, then each field is looked
     * up by a key spelled exactly like the field, so a renamed key on either side leaves that
     * field null or at whatever parseBoolean yields for null.
     */
    public LoginResult(AccountResponse ar) {
        super(ar);
        HashMap<String, String> map = ar.getDataMap();
        token = map.get("token");
        currentTime = map.get("currentTime");
        userName = map.get("userName");
        givenName = map.get("givenName");
        currentDate = map.get("currentDate");
        ppvGames = map.get("ppvGames");
        teamSub = map.get("teamSub");
        mso = map.get("mso");
        // The map holds only strings, so each flag is converted here rather than stored raw; the
        // result for a missing or malformed value is whatever ParseUtil.parseBoolean decides.
        hasSubscription = ParseUtil.parseBoolean(map.get("hasSubscription"));
        isLoggedIn = ParseUtil.parseBoolean(map.get("isLoggedIn"));
        hasPPV = ParseUtil.parseBoolean(map.get("hasPPV"));
        isVIP = ParseUtil.parseBoolean(map.get("isVIP"));
        premium = ParseUtil.parseBoolean(map.get("premium"));
        premiumpkg = ParseUtil.parseBoolean(map.get("premiumpkg"));
        live = ParseUtil.parseBoolean(map.get("live"));
        refresh = ParseUtil.parseBoolean(map.get("refresh"));
        teamPlayoffs = ParseUtil.parseBoolean(map.get("teamPlayoffs"));
    }

    /**
     * Reads must follow writeToParcel exactly: base fields, then the eight strings from token to
     * mso, then the nine flags from hasSubscription to teamPlayoffs; one mismatch shifts every
     * later value.
     */
    public LoginResult(Parcel parcel) {
        super(parcel);
        token = parcel.readString();
        currentTime = parcel.readString();
        userName = parcel.readString();
        givenName = parcel.readString();
        currentDate = parcel.readString();
        ppvGames = parcel.readString();
        teamSub = parcel.readString();
        mso = parcel.readString();
        // A flag is true only when the stored int is exactly 1; writeToParcel writes only 1 or 0,
        // so the round trip keeps each value.
        hasSubscription = parcel.readInt() == 1;
        isLoggedIn = parcel.readInt() == 1;
        hasPPV = parcel.readInt() == 1;
        isVIP = parcel.readInt() == 1;
        premium = parcel.readInt() == 1;
        premiumpkg = parcel.readInt() == 1;
        live = parcel.readInt() == 1;
        refresh = parcel.readInt() == 1;
        teamPlayoffs = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base writes first because the parcel constructor calls super(parcel) before reading
        // any of its own fields.
        super.writeToParcel(parcel, flags);
        parcel.writeString(token);
        parcel.writeString(currentTime);
        parcel.writeString(userName);
        parcel.writeString(givenName);
        parcel.writeString(currentDate);
        parcel.writeString(ppvGames);
        parcel.writeString(teamSub);
        parcel.writeString(mso);
        // Each boolean becomes 1 for true and 0 for false; for example isVIP true is written as 1
        // and reads back as true.
        parcel.writeInt(hasSubscription ? 1 : 0);
        parcel.writeInt(isLoggedIn ? 1 : 0);
        parcel.writeInt(hasPPV ? 1 : 0);
        parcel.writeInt(isVIP ? 1 : 0);
        parcel.writeInt(premium ? 1 : 0);
        parcel.writeInt(premiumpkg ? 1 : 0);
        parcel.writeInt(live ? 1 : 0);
        parcel.writeInt(refresh ? 1 : 0);
        parcel.writeInt(teamPlayoffs ? 1 : 0);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getPpvGames() {
        return ppvGames;
    }

    public void setPpvGames(String ppvGames) {
        this.ppvGames = ppvGames;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public boolean isHasPPV() {
        return hasPPV;
    }

    public void setHasPPV(boolean hasPPV) {
        this.hasPPV = hasPPV;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public String getTeamSub() {
        return teamSub;
    }

    public void setTeamSub(String teamSub) {
        this.teamSub = teamSub;
    }

    public String getMso() {
        return mso;
    }

    public void setMso(String mso) {
        this.mso = mso;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isPremiumpkg() {
        return premiumpkg;
    }

    public void setPremiumpkg(boolean premiumpkg) {
        this.premiumpkg = premiumpkg;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isTeamPlayoffs() {
        return teamPlayoffs;
    }

    public void setTeamPlayoffs(boolean teamPlayoffs) {
        this.teamPlayoffs = teamPlayoffs;
    }

    /**
     * Android uses this to rebuild instances from a parcel via the parcel constructor; newArray
     * just allocates a typed array of nulls.
     */
    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel parcel) {
            return new LoginResult(parcel);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
