/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): the
 * key of a metadata request, handed to the delegate's setMetadataStatus.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    public MetadataKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
