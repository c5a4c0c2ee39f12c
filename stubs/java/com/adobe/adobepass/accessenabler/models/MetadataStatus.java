/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): the
 * answer to a metadata request, handed to the delegate's setMetadataStatus.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public MetadataStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
