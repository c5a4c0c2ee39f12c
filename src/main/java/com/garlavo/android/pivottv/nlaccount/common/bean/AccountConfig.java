/*
 * Carries the account server's named settings between Android components as a Parcelable. The
 * whole map travels as one Serializable, so writeToParcel and the Parcel constructor must stay in
 * step.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Account server configuration: the lib config params (locServer, locServer_Secure, useGeoCoord,
 * testGeo, sessionPollInterval, ...) by name.
 */
public class AccountConfig implements Parcelable {

    /**
     * Null until setParams is called; a null map is written and read back as null.
     */
    private HashMap<String, String> params;

    public AccountConfig() {
    }

    @SuppressWarnings("unchecked")
    protected AccountConfig(Parcel parcel) {
        // The cast is unchecked: whatever map was written is read back as a HashMap of strings.
        params = (HashMap<String, String>) parcel.readSerializable();
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(params);
    }

    public static final Parcelable.Creator<AccountConfig> CREATOR = new Parcelable.Creator<AccountConfig>() {
        @Override
        public AccountConfig createFromParcel(Parcel parcel) {
            return new AccountConfig(parcel);
        }

        @Override
        public AccountConfig[] newArray(int size) {
            return new AccountConfig[size];
        }
    };
}
