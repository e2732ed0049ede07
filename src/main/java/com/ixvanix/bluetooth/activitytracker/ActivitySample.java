package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

/**
 * Holds one activity sample; there are only getters, no setters.
 */
public class ActivitySample
{
    /**
     * Sample's index.
     */
    private int index;

    /**
     * Activity's date.
     */
    private Date date;

    /**
     * Activity's value.
     */
    private int value;

    /**
     * Returned as is by getFlag.
     */
    private boolean flag;


    /**
     * Get activity sample's index.
     * @return The index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Get activity sample's date.
     * @return The date.
     */
    public Date getDate()
    {
        // Returns the stored Date itself. Changing it changes this sample.
        return date;
    }

    /**
     * Get activity sample's value.
     * @return The value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Get activity sample's flag.
     * @return The flag.
     */
    public boolean getFlag()
    {
        return flag;
    }
}
