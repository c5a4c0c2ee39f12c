/*
 * Checked failure for a missing or bad url, an I/O error, or a rejected HTTP status.
 */
package com.garlavo.common.connection.exception;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
