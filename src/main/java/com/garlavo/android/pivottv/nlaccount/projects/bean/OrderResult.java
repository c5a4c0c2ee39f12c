/*
 * Wraps an order call's result code. It adds no fields, so its Parcel form is just what BaseResult
 * writes, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

/**
 * Result of a pay-per-view order; the code is "ordered" or a failure code.
 */
public class OrderResult extends BaseResult implements Parcelable {

    public OrderResult(AccountResponse ar) {
        super(ar);
    }

    public OrderResult(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only delegates. Any field added here must be written after super's and read after
     * super(parcel), in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<OrderResult> CREATOR = new Parcelable.Creator<OrderResult>() {
        @Override
        public OrderResult createFromParcel(Parcel parcel) {
            return new OrderResult(parcel);
        }

        @Override
        public OrderResult[] newArray(int size) {
            return new OrderResult[size];
        }
    };
}
