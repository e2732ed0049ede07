/*
 * Process-wide access to the DBDevice table of paired devices, with rows keyed by MAC address.
 * init must run first with an open database and the DBProgramData that supplies the profile id and
 * stores the target device MAC; until then getInstance returns null. updateDeviceData inserts or
 * updates a row by MAC. removeDevice deletes a row and moves the target to the most recently
 * synced remaining device. Both notify registered listeners after a change. The static listener
 * list exists only between init and releaseInstance.
 */
package com.ralneza.bodysensor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.bodysensor.util.UtilDBG;

import java.util.ArrayList;
import java.util.List;

public class DBDeviceManager {
    private SQLiteDatabase mDB;
    private DBProgramData mPD;

    private static DBDeviceManager mManager = null;

    public interface OnDBDeviceUpdateListener {
        public void OnDBDeviceUpdated();
    }
    /**
     * Null before init and after releaseInstance, so addListener and removeListener quietly do
     * nothing then.
     */
    private static ArrayList<OnDBDeviceUpdateListener> mListenerList;

    /**
     * A listener that is already registered is not added twice, so it is called once for each
     * update.
     */
    public void addListener(OnDBDeviceUpdateListener l) {
        if ((mListenerList != null) && (mListenerList.contains(l) == false)) {
            mListenerList.add(l);
        }
    }

    public void removeListener(OnDBDeviceUpdateListener l) {
        if (mListenerList != null && (mListenerList.contains(l) == true)) {
            mListenerList.remove(l);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread, in the order they were registered.
     */
    private void notifyUpdated() {
        if (mListenerList != null) {
            for (OnDBDeviceUpdateListener l : mListenerList)
                l.OnDBDeviceUpdated();
        }
    }

    private DBDeviceManager(SQLiteDatabase db, DBProgramData pd){
        mDB = db;
        mPD = pd;
    }

    /**
     * Returns null before init and after releaseInstance.
     */
    public synchronized static DBDeviceManager getInstance(){
        return mManager;
    }

    /**
     * A second call is ignored and keeps the first database, the first DBProgramData and the
     * existing listeners.
     */
    public static void init(SQLiteDatabase db, DBProgramData pd){
        if(mManager == null){
            mManager = new DBDeviceManager(db, pd);
            mListenerList= new ArrayList<OnDBDeviceUpdateListener>();
        }
    }

    /**
     * Drops both the instance and every listener; init must run again before getInstance returns
     * anything.
     */
    public void releaseInstance() {
        mManager = null;
        mListenerList.clear();
        mListenerList = null;
    }

    /**
     * Counts distinct mac values, which matches the row count while each MAC has one row.
     */
    public int getDeviceListSize() {
        Cursor c = null;
        c = mDB.query(true, "DBDevice", new String[] {"mac"}, null, null, null, null, null, null);
        int iCount = c.getCount();
        c.close();
        return iCount;
    }

    /**
     * Columns are read by name, so the index comments only show selection order. The profile id
     * comes from mPD, not from the stored profileId column. With no ORDER BY, the list comes back
     * in whatever order SQLite returns, and removeDevice depends on that order to break ties.
     */
    public ArrayList<DeviceData> getDeviceList() {
        ArrayList<DeviceData> list = new ArrayList<DeviceData>();
        Cursor c = mDB.query(true, "DBDevice", new String[] {
                "profileId", 			// 0
                "lastSyncDate", 	// 1
                "timezone", 			// 2
                "name", 				// 3
                "mac", 				// 4
                "devType", 			// 5
                "battery",			// 6
                "isAutoSyncOn",	// 7, should be a boolean type
                "devName", 			// 8
                "devModelNumber", 		// 9
                "devSerialNumber", 	// 10
                "devFWRev", 			// 11
                "devHWRev", 			// 12
                "devSWRev", 			// 13
                "devManuName",		// 14
        }, null, null, null, null, null, null);
        while (c.moveToNext()) {
            DeviceData device = new DeviceData();
            device.setProfileId(mPD.getProfileId());
            device.setLastSyncTime(c.getLong(c.getColumnIndex("lastSyncDate")));
            device.setLastTimezoneDiff(c.getInt(c.getColumnIndex("timezone")));
            device.setDisplayName(c.getString(c.getColumnIndex("name")));
            device.setMac(c.getString(c.getColumnIndex("mac")));
            device.setDeviceType(c.getInt(c.getColumnIndex("devType")));
            device.setBattery(c.getInt(c.getColumnIndex("battery")));
            // The flag is stored and read as an int, not a boolean.
            device.setIsAutoSyncOn(c.getInt(c.getColumnIndex("isAutoSyncOn")));
            device.setDevDeviceName(c.getString(c.getColumnIndex("devName")));
            device.setDevModelNumber(c.getString(c.getColumnIndex("devModelNumber")));
            device.setDevSerialNumber(c.getString(c.getColumnIndex("devSerialNumber")));
            device.setDevFWRev(c.getString(c.getColumnIndex("devFWRev")));
            device.setDevHWRev(c.getString(c.getColumnIndex("devHWRev")));
            device.setDevSWRev(c.getString(c.getColumnIndex("devSWRev")));
            device.setDevManuName(c.getString(c.getColumnIndex("devManuName")));
            list.add(device);
        }
        c.close();
        return list;
    }

    /**
     * A null device is logged and ignored. The MAC lookup decides between insert and update, and
     * listeners hear only of a change the database reports. Exceptions are printed and swallowed,
     * and listeners are not notified.
     */
    public void updateDeviceData(DeviceData device) {
        if (device == null) {
            UtilDBG.e("updateDeviceData, parameter");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("profileId", device.getProfileId());
        values.put("lastSyncDate", device.getLastSyncTime());
        values.put("timezone", device.getLastTimezoneDiff());
        values.put("name", device.getDisplayName());
        values.put("mac", device.getMac());
        values.put("devType", device.getDeviceType());
        values.put("battery", device.getBattery());
        values.put("isAutoSyncOn", device.getIsAutoSyncOn());
        values.put("devName", device.getDevDeviceName());
        values.put("devModelNumber", device.getDevModelNumber());
        values.put("devSerialNumber", device.getDevSerialNumber());
        values.put("devFWRev", device.getDevFWRev());
        values.put("devHWRev", device.getDevHWRev());
        values.put("devSWRev", device.getDevSWRev());
        values.put("devManuName", device.getDevManuName());

        Cursor c = null;

        try { // insert the device, or update its existing row
            c = mDB.query(true, "DBDevice", new String[] {
                    "mac",  		// 0
                    "name", 	// 1
                    "lastSyncDate", 		// 2
                    "battery", 		// 3
            }, "mac=?", new String[] { String.valueOf(device.getMac()) }, null, null, null, null);
            int iCount = c.getCount();
            long updateRow = -1;
            if (iCount == 0) {
                // insert returns the new row id, or -1 on failure, so only a successful insert
                // notifies.
                updateRow = mDB.insert("DBDevice", null, values);
                if (updateRow > 0) {
                    notifyUpdated();
                }
            } else {
                if (iCount > 1)
                    UtilDBG.e("!! Assume that there is at most one row !!");
                // move to first record
                c.moveToFirst();
                // The update touches every row with this MAC, so duplicate rows all get the same
                // values.
                updateRow = mDB.update("DBDevice", values, "mac=?", new String[] { String.valueOf(device.getMac()) });
                if (updateRow > 0) {
                    notifyUpdated();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns a DeviceData with the MAC set even when no row matches, with the other fields left
     * at whatever DeviceData starts with. It returns null only if the query throws before the
     * object is made. The profile id is not set here.
     */
    public DeviceData getDeviceDataByAddress(String deviceAddress) {
        DeviceData device = null;
        Cursor c = null;
        try {
            c = mDB.query(true, "DBDevice", new String[] {
                    "lastSyncDate", 	// 0
                    "timezone", 			// 1
                    "name", 				// 2
                    "mac", 				// 3
                    "devType", 			// 4
                    "battery",			// 5
                    "isAutoSyncOn",	// 6, should be a boolean type
                    "devName", 			// 7
                    "devModelNumber", 		// 8
                    "devSerialNumber", 	// 9
                    "devFWRev", 			// 10
                    "devHWRev", 			// 11
                    "devSWRev", 			// 12
                    "devManuName",		// 13
            }, "mac=?", new String[] { String.valueOf(deviceAddress) }, null, null, null, null);
            int nCount = c.getCount();
            device = new DeviceData();
            device.setMac(deviceAddress);
            if (nCount == 0) {
                UtilDBG.i("the address " + deviceAddress + " is not in the device list");
            } else {
                if (nCount > 1)
                    UtilDBG.e("!! Assume that there is at most one row !!");
                // From its starting position before the first row, moveToNext lands on the first
                // matching row; with duplicates, only that row is read.
                c.moveToNext();
                device.setLastSyncTime(c.getLong(c.getColumnIndex("lastSyncDate")));
                device.setLastTimezoneDiff(c.getInt(c.getColumnIndex("timezone")));
                device.setDisplayName(c.getString(c.getColumnIndex("name")));
                device.setDeviceType(c.getInt(c.getColumnIndex("devType")));
                device.setBattery(c.getInt(c.getColumnIndex("battery")));
                device.setIsAutoSyncOn(c.getInt(c.getColumnIndex("isAutoSyncOn")));
                device.setDevDeviceName(c.getString(c.getColumnIndex("devName")));
                device.setDevModelNumber(c.getString(c.getColumnIndex("devModelNumber")));
                device.setDevSerialNumber(c.getString(c.getColumnIndex("devSerialNumber")));
                device.setDevFWRev(c.getString(c.getColumnIndex("devFWRev")));
                device.setDevHWRev(c.getString(c.getColumnIndex("devHWRev")));
                device.setDevSWRev(c.getString(c.getColumnIndex("devSWRev")));
                device.setDevManuName(c.getString(c.getColumnIndex("devManuName")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return device;
    }

    /**
     * The first query only logs duplicate rows; the delete below runs whatever it finds.
     */
    public void removeDevice(String macAddress){

        Cursor c = mDB.query(true, "DBDevice", new String[] { "mac" },
                "mac=?", new String[] { String.valueOf(macAddress) }, null, null, null, null);
        int iCount = c.getCount();
        if (iCount == 0) {
        } else {
            if (iCount > 1)
                UtilDBG.e("!! Assume that there is at most one row !!");
            else
                c.moveToFirst();
        }
        c.close();

        int iNumDevice = mDB.delete("DBDevice", "mac=?", new String[] { String.valueOf(macAddress) });
        UtilDBG.i("remove device from deviceList, address = " + macAddress + " result= "
                + Integer.toString(iNumDevice));

        // the address does not exist
        if (iNumDevice != 1) {
            UtilDBG.e("removeDevice == unexpected == ");
        }else {
            // move the focus to the most recently synced remaining device, if any
            int iLatestIdx = 0;
            List<DeviceData> listDevice = getDeviceList();
            if (listDevice.size() == 0) {
                mPD.setTargetDeviceMac("");
            } else {
                long latestDate = listDevice.get(0).getLastSyncTime();
                for (int i = 1; i < listDevice.size(); i ++) {
                    long checkDate = listDevice.get(i).getLastSyncTime();
                    if (latestDate < checkDate) {
                        latestDate = checkDate;
                        iLatestIdx = i;
                    }
                }
                mPD.setTargetDeviceMac(listDevice.get(iLatestIdx).getMac());
            }
            notifyUpdated();
        }

    }

}
