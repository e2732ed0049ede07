package com.ralneza.bodysensor.data.group;

import com.ralneza.bodysensor.data.ProfileData;

public class GroupMemberData extends ProfileData implements Comparable<GroupMemberData> {

    /**
     * The member's row in DBGroupMember; -1 until the member is stored.
     */
    public long _Id = -1;
    public String email;
    public long group_Id;
    public String school_Id;
    public int seatNumber;
    public boolean isSynced = false;

    // Members without a target device sort before those with one; otherwise unsynced sort before synced.
    @Override
    public int compareTo(GroupMemberData another) {
        int ret = -1;
        if (!this.targetDeviceMac.equals("")) {
            if (another.targetDeviceMac.equals("")) {
                ret = 1;
            } else if (this.isSynced && !another.isSynced) {
                ret = 1;
            } else if (this.isSynced || !another.isSynced) {
                ret = 0;
            }
        } else if (another.targetDeviceMac.equals("")) {
            ret = 0;
        }
        return ret;
    }
}
