/*
 * Immutable settings for QoS event reporting, built only through the Builder. A Builder starts
 * from a Context, which fills in the app type, or from an existing config to copy and adjust.
 * build() checks the required values before the private constructor copies them into final fields.
 */
package com.garlavo.android.tracker.qos.event;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

public class QoSEventConfig
{
    public final String siteID;

    public final String appType;

    public final String productID;

    public final String eventServerUrl;

    public final long eventUpdateInterval;

    public final boolean eventEnabled;

    private QoSEventConfig(Builder builder)
    {
        this.siteID = builder.siteID;
        this.appType = builder.appType;
        this.productID = builder.productID;
        this.eventServerUrl = builder.eventServerUrl;
        this.eventUpdateInterval = builder.eventUpdateInterval;
        // Reporting counts as enabled only when the switch is on and the interval is positive;
        // build() already rejects non-positive intervals, so in practice the switch alone decides.
        this.eventEnabled = builder.eventEnabled && builder.eventUpdateInterval > 0;
    }

    public static final class Builder
    {
        private String siteID;
        private String appType;
        private String productID;
        private String eventServerUrl;
        private long eventUpdateInterval;
        /**
         * Reporting is on unless setEventEnabled(false) is called; the interval starts at 0, so it
         * must be set before build().
         */
        private boolean eventEnabled = true;

        public Builder(Context context)
        {
            // Only the app type is preset here; the URL, product ID and interval still have to be
            // supplied.
            appType = QoSUtil.getAppType(context);
        }

        /**
         * Copies every field, so a changed config can be built from an existing one without
         * altering it.
         */
        public Builder(QoSEventConfig configuration)
        {
            this.siteID = configuration.siteID;
            this.appType = configuration.appType;
            this.productID = configuration.productID;
            this.eventServerUrl = configuration.eventServerUrl;
            this.eventUpdateInterval = configuration.eventUpdateInterval;
            this.eventEnabled = configuration.eventEnabled;
        }

        public Builder setAppType(String appType)
        {
            this.appType = appType;
            return this;
        }

        /**
         * Set the switch for qos event.
         */
        public Builder setEventEnabled(boolean eventEnable)
        {
            this.eventEnabled = eventEnable;
            return this;
        }

        /**
         * Set qos event server's url.
         */
        public Builder setEventServerUrl(String eventServerUrl)
        {
            this.eventServerUrl = eventServerUrl;
            return this;
        }

        /**
         * Set the site's id.
         */
        public Builder setSiteID(String siteID)
        {
            this.siteID = siteID;
            return this;
        }

        /**
         * Set the interval of qos event update [1 - 60000] milli-seconds.
         */
        public Builder setEventUpdateInterval(long eventUpdateInterval)
        {
            this.eventUpdateInterval = eventUpdateInterval;
            return this;
        }

        /**
         * Set the product's id.
         */
        public Builder setProductID(String productID)
        {
            this.productID = productID;
            return this;
        }

        /**
         * Throws NullPointerException for a missing server URL or product ID and
         * IllegalArgumentException for an interval outside 1 to 60000 ms; for example 0 or 60001
         * is rejected while 60000 passes. The site ID is not checked and may be null.
         */
        public QoSEventConfig build()
        {
            if (eventServerUrl == null)
            {
                throw new NullPointerException("qos eventServer url can not be null.");
            }
            if (productID == null)
            {
                throw new NullPointerException("qos product id can not be null.");
            }
            if (eventUpdateInterval <= 0 || eventUpdateInterval > 60000)
            {
                throw new IllegalArgumentException("qos event interval is in millseconds.[1 - 60000]s");
            }
            return new QoSEventConfig(this);
        }
    }
}
