/*
 * Result of a logout with no fields of its own; every constructor and writeToParcel defer to the
 * base class, which alone decides what is stored and parcelled.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

public class LogoutResult extends BaseResult implements Parcelable {

    public LogoutResult() {
        super();
    }

    public LogoutResult(AccountResponse ar) {
        super(ar);
    }

    /**
     * Reads only what the base wrote; a new field must be written after super.writeToParcel and
     * read here after super(parcel).
     */
    public LogoutResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        // Matches the describeContents value of 0 used by the sibling result classes.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<LogoutResult> CREATOR = new Parcelable.Creator<LogoutResult>() {
        @Override
        public LogoutResult createFromParcel(Parcel parcel) {
            return new LogoutResult(parcel);
        }

        @Override
        public LogoutResult[] newArray(int size) {
            return new LogoutResult[size];
        }
    };
}
