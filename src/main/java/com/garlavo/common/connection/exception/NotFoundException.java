/*
 * Checked failure for a 404 or 410 answer, or when no cached copy exists.
 */
package com.garlavo.common.connection.exception;

public class NotFoundException extends Exception {

    public NotFoundException(String message) {
        super(message);
    }
}
