/*
 * Stand-in for the Adobe Pass AccessEnabler SDK (a sign-in service that can't be had here): the
 * checked exception its signing and setup calls report failures with.
 */
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccessEnablerException(String message, Throwable cause) {
        super(message, cause);
    }
}
