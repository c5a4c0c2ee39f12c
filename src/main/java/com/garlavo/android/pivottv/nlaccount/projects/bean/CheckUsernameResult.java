/*
 * Result of a username check that adds nothing to its base class: the response constructor, parcel
 * constructor and writeToParcel each only delegate to the base, so the parcel layout is exactly
 * what the base writes and reads.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

public class CheckUsernameResult extends BaseResult implements Parcelable {

    public CheckUsernameResult() {
        super();
    }

    public CheckUsernameResult(AccountResponse ar) {
        super(ar);
    }

    /**
     * Reads only the base fields; anything added to writeToParcel later must be read back here,
     * after super(parcel), in the same order.
     */
    public CheckUsernameResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        // Returns 0; any change here must be mirrored across the sibling result
        // classes, which all return the same value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<CheckUsernameResult> CREATOR = new Parcelable.Creator<CheckUsernameResult>() {
        @Override
        public CheckUsernameResult createFromParcel(Parcel parcel) {
            return new CheckUsernameResult(parcel);
        }

        @Override
        public CheckUsernameResult[] newArray(int size) {
            return new CheckUsernameResult[size];
        }
    };
}
