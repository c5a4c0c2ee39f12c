/*
 * Holds one custom event for reporting: three single values set through setters, and two string
 * maps filled by the putAll methods. In those maps a later value for the same key replaces the
 * earlier one. The getters return the live maps rather than copies, so changes made through them
 * change the record.
 */
package com.garlavo.android.tracker.qos.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One custom app event: its type, category, value, second level categories and properties.
 */
public class AppRecord implements Serializable
{
    /**
     * Fixed so that serialized records stay readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String eventType;
    private String category;
    private Number value;
    /**
     * Final and created with the record, so the getter never returns null.
     */
    private final HashMap<String, String> secondLevelCategory = new HashMap<String, String>();
    private final HashMap<String, String> properties = new HashMap<String, String>();

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public Number getValue()
    {
        return value;
    }

    public void setValue(Number value)
    {
        this.value = value;
    }

    /**
     * A null map adds nothing.
     */
    public void putAllSecondLevelCategory(Map<String, String> categories)
    {
        if (categories != null)
        {
            secondLevelCategory.putAll(categories);
        }
    }

    public Map<String, String> getSecondLevelCategory()
    {
        return secondLevelCategory;
    }

    /**
     * A null map adds nothing.
     */
    public void putAllProperties(Map<String, String> properties)
    {
        if (properties != null)
        {
            this.properties.putAll(properties);
        }
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }
}
