package com.garlavo.android.adobepass.interfaces.listener.support;

/**
 * Base for listeners that report failures as an AdobeError.
 */
public interface AdobeFailedSupporter extends AdobeListenerSupporter {

    interface DescriptionSupporter {

        void setDescription(String des);

        String getDescription();
    }

    /**
     * Adobe platform errors
     *
     */
    enum AdobeError implements DescriptionSupporter {

        /**
         * Used to indicate that and exception occurred during initializations.
         */
        INIT_ERROR("AdobePass Initialization Error."),

        /**
         * Used to indicate that validation errors have occurred that prevent
         * execution of the requested operation. This can happen when a null
         * value is passed into a delegate method or when an invalid URL is
         * passed into a AccessEnabler method, for example.
         */
        CONFIG_ERROR("AdobePass Configuration Error."),

        /**
         * Used to indicate that an inner exception has occurred that is
         * preventing execution of the requested operation.
         */
        ADOBEPASS_INNER_ERROR("AdobePass Internal Error."),

        /**
         * Used as a catch-all error code.
         */
        TOKENREQUEST_ERROR("AdobePass Generic Authorization Error."),

        /**
         * Used when the network is unavailable --AdobePass
         */
        NETWROK_CONNECTION_ERROR("AdobePass Network Connection Error.");

        /**
         * The constructor stores the default text; setDescription may replace it at run time.
         */
        private AdobeError(String dec) {
            description = dec;
        }

        private String description;

        /**
         * This changes the constant's text for the whole process, not just for the current
         * callback.
         */
        @Override
        public void setDescription(String des) {
            description = des;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }

    void onFailed(AdobeError type);
}
