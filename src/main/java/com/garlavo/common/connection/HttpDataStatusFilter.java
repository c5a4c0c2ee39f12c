/*
 * Decides which HTTP status codes are accepted, with a shared default filter.
 */
package com.garlavo.common.connection;

public interface HttpDataStatusFilter {
    public boolean accept(final int status);

    public static class DefaultHttpDataStatusFilter implements HttpDataStatusFilter {

        private static DefaultHttpDataStatusFilter INSTANCE = new DefaultHttpDataStatusFilter();

        public static DefaultHttpDataStatusFilter getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean accept(final int status) {
            // Accepts anything below 300: 200 passes, while 304 and 404 do not.
            return status < 300;
        }
    }
}
