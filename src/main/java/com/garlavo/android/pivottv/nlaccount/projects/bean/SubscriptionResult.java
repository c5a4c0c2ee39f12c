/*
 * Result of a subscription order holding three order strings taken from the response data map,
 * with the parcel constructor and writeToParcel carrying them after the base fields. All three
 * stay raw strings; nothing here parses the order total into a number.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

import java.util.HashMap;

public class SubscriptionResult extends BaseResult implements Parcelable {

    private String orderTotalNumber;
    private String ordertotal;
    private String orderid;

    public SubscriptionResult() {
        super();
    }

    public SubscriptionResult(AccountResponse ar) {
        super(ar);
        // Two keys differ only in case and wording (orderTotalNumber and ordertotal), so each must
        // match the response exactly; an absent key yields null.
        HashMap<String, String> map = ar.getDataMap();
        orderTotalNumber = map.get("orderTotalNumber");
        ordertotal = map.get("ordertotal");
        orderid = map.get("orderid");
    }

    public SubscriptionResult(Parcel parcel) {
        super(parcel);
        // Same order as writeToParcel: orderTotalNumber, ordertotal, orderid, all after the base
        // fields.
        orderTotalNumber = parcel.readString();
        ordertotal = parcel.readString();
        orderid = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(orderTotalNumber);
        parcel.writeString(ordertotal);
        parcel.writeString(orderid);
    }

    public static final Parcelable.Creator<SubscriptionResult> CREATOR = new Parcelable.Creator<SubscriptionResult>() {
        @Override
        public SubscriptionResult createFromParcel(Parcel parcel) {
            return new SubscriptionResult(parcel);
        }

        @Override
        public SubscriptionResult[] newArray(int size) {
            return new SubscriptionResult[size];
        }
    };
}
