/*
 * Result of an unlink request that stores nothing beyond its base class; construction from a
 * response or a parcel and writeToParcel all delegate to the base.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

public class UnlinkResult extends BaseResult implements Parcelable {

    public UnlinkResult() {
        super();
    }

    public UnlinkResult(AccountResponse ar) {
        super(ar);
    }

    public UnlinkResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    /**
     * Android looks up this field by name to recreate an UnlinkResult from a parcel through the
     * parcel constructor.
     */
    public static final Parcelable.Creator<UnlinkResult> CREATOR = new Parcelable.Creator<UnlinkResult>() {
        @Override
        public UnlinkResult createFromParcel(Parcel parcel) {
            return new UnlinkResult(parcel);
        }

        @Override
        public UnlinkResult[] newArray(int size) {
            return new UnlinkResult[size];
        }
    };
}
