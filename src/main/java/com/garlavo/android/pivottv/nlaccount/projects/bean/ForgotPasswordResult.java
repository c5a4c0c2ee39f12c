/*
 * Result of a forgot-password request carrying no fields of its own; building from a response,
 * parcelling and unparcelling all pass straight to the base class, so the base defines its whole
 * state and parcel format.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

public class ForgotPasswordResult extends BaseResult implements Parcelable {

    public ForgotPasswordResult() {
        super();
    }

    public ForgotPasswordResult(AccountResponse ar) {
        super(ar);
    }

    public ForgotPasswordResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        // Kept at 0 like every other result class here; the value is passed through to the
        // framework unchanged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    /**
     * Android finds this field by the name CREATOR when unmarshalling; it rebuilds through the
     * parcel constructor, so that constructor must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<ForgotPasswordResult> CREATOR = new Parcelable.Creator<ForgotPasswordResult>() {
        @Override
        public ForgotPasswordResult createFromParcel(Parcel parcel) {
            return new ForgotPasswordResult(parcel);
        }

        @Override
        public ForgotPasswordResult[] newArray(int size) {
            return new ForgotPasswordResult[size];
        }
    };
}
