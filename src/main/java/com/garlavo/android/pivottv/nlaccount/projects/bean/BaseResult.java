/*
 * Keeps the result code shared by all account results, along with its Parcel form. The code is
 * written first and read back first, so a subclass must call super before its own fields in both
 * writeToParcel and its Parcel constructor.
 */
package com.garlavo.android.pivottv.nlaccount.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.pivottv.nlaccount.AccConst;
import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;

/**
 * Base of the account call results: the server's result code (top-level &lt;code&gt;). Subclasses
 * write their own fields after this class's in writeToParcel.
 */
public abstract class BaseResult implements Parcelable {

    private String code;

    public BaseResult() {
    }

    public BaseResult(AccountResponse ar) {
        // A response without a code element leaves code null.
        code = ar.getResponseMap().get(AccConst.NODE_CODE);
    }

    public BaseResult(Parcel parcel) {
        code = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(code);
    }

    public String getCode() {
        return code;
    }
}
