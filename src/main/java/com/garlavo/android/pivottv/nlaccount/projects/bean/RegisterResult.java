/*
 * Wraps a registration call's result code, which BaseResult reads from the response; it adds no
 * fields of its own.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

/**
 * Result of a registration; the code is "registered" or, for a taken name, "alreadyexists".
 */
public class RegisterResult extends BaseResult implements Parcelable {

    public RegisterResult(AccountResponse ar) {
        super(ar);
    }

    public RegisterResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the inherited code. New fields must follow the super call here and super(parcel)
     * in the Parcel constructor, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    /**
     * Required by Parcelable; createFromParcel rebuilds the result through the Parcel constructor,
     * and newArray makes an empty array of the given size.
     */
    public static final Parcelable.Creator<RegisterResult> CREATOR = new Parcelable.Creator<RegisterResult>() {
        @Override
        public RegisterResult createFromParcel(Parcel parcel) {
            return new RegisterResult(parcel);
        }

        @Override
        public RegisterResult[] newArray(int size) {
            return new RegisterResult[size];
        }
    };
}
