/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): a
 * tracking event, handed to the delegate's sendTrackingData.
 */
package com.adobe.adobepass.accessenabler.models;

public class Event {

    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
