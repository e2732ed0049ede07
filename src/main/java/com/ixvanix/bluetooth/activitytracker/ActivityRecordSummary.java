package com.ixvanix.bluetooth.activitytracker;

import java.util.Date;

/**
 * Class represents summary information of activity record.
 */
public class ActivityRecordSummary
{

    /**
     * Record's index.
     */
    private int index;

    /**
     * Record's date.
     */
    private Date date;

    /**
     * Is this record completed?
     */
    private boolean complete;


    /**
     * Get activity record's index.
     * @return The index.
     */
    public int getIndex()
    {
        // Index of the record as stored here; no range is enforced.
        return index;
    }

    /**
     * Get activity record's date.
     * @return The date.
     */
    public Date getDate()
    {
        // Returns the stored Date itself. Changing it changes this summary.
        return date;
    }

    /**
     * Is this activity record completed?
     * @return True if this record is completed.
     */
    public boolean isComplete()
    {
        return complete;
    }
}
