/*
 * Result of a session poll carrying a current date and a logged-in flag on top of the base fields.
 * The response constructor pulls both from the response data map, and the parcel constructor and
 * writeToParcel move them after the base fields in the same order.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;
import com.garlavo.common.util.ParseUtil;

public class SessionpollResult extends BaseResult implements Parcelable {

    private String currentDate;
    private boolean isLoggedIn;

    public SessionpollResult() {
        super();
    }

    public SessionpollResult(AccountResponse ar) {
        super(ar);

        // A missing currentDate key leaves the field null; isLoggedIn goes through
        // ParseUtil.parseBoolean because the map holds strings.
        this.currentDate = ar.getDataMap().get("currentDate");
        this.isLoggedIn = ParseUtil.parseBoolean(ar.getDataMap().get("isLoggedIn"));
    }

    public SessionpollResult(Parcel parcel) {
        super(parcel);
        this.currentDate = parcel.readString();
        // True only for exactly 1, matching the 1/0 encoding in writeToParcel; the string is read
        // before the int because it was written first.
        this.isLoggedIn = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(currentDate);
        parcel.writeInt(isLoggedIn ? 1 : 0);
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public static final Parcelable.Creator<SessionpollResult> CREATOR = new Parcelable.Creator<SessionpollResult>() {
        @Override
        public SessionpollResult createFromParcel(Parcel parcel) {
            return new SessionpollResult(parcel);
        }

        @Override
        public SessionpollResult[] newArray(int size) {
            return new SessionpollResult[size];
        }
    };
}
