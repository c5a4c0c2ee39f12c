/*
 * Base for custom data that BaseApplication saves into the instance-state bundle. The constructor
 * rejects a subclass that implements neither Parcelable nor Serializable.
 */
package com.garlavo.framework.application;

import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

public class BaseCustomData {

    public BaseCustomData() {
        checkInstance();
    }

    protected static BaseCustomData getCurrentInstance() {
        return BaseApplication.getCustomData();
    }

    /**
     * backup checks isParcelable first, so a class that implements both interfaces is saved as
     * Parcelable.
     */
    final boolean isSerializable() {
        return this instanceof Serializable;
    }

    final boolean isParcelable() {
        return this instanceof Parcelable;
    }

    private void checkInstance() {
        if (!isParcelable()) {
            if (isSerializable()) {
                Log.w(BaseCustomData.class.getSimpleName(),
                        "Implement Parcelable interface to improve efficiency.");
            } else {
                throw new IllegalStateException(getClass().getName()
                        + " must implement Parcelable or Serializable interface.");
            }
        }
    }
}
