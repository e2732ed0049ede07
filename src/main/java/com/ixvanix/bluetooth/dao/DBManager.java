/*
 * Keeps one open device table: getInstance opens the database once, then addDevice and getDevice
 * look rows up by address.
 */
package com.ixvanix.bluetooth.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBManager {
    private static DBManager sDBManager;

    private DeviceDao deviceDao;

    private DBManager() {

    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore the
     * argument.
     */
    static public DBManager getInstance(Context context) {
        if (sDBManager == null) {
            sDBManager = new DBManager();

            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "ixvanix-sdkdb", null);
            SQLiteDatabase db = devOpenHelper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession mDaoSession = daoMaster.newSession();

            sDBManager.deviceDao = mDaoSession.getDeviceDao();
        }

        return sDBManager;
    }

    /**
     * Inserts only when no row has this address, so a second call with a different model leaves
     * the stored one unchanged.
     */
    public void addDevice(final Device device) {
        Device d = getDevice(device.getAddress());

        if (d == null) {
            deviceDao.insert(device);
        }
    }

    public Device getDevice(String address) {
        QueryBuilder queryBuilder = deviceDao.queryBuilder();
        queryBuilder.where(DeviceDao.Properties.Address.eq(address));
        List<Device> devices = queryBuilder.list();
        // Address is the primary key, so at most one row matches; none gives null.
        return devices.size() > 0 ? devices.get(0) : null;
    }
}
