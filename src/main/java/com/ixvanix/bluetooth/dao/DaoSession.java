/*
 * Builds one greenDAO session over an open SQLite database, holding the DAO of Device. The
 * constructor takes the shared per-DAO configurations, gives this session its own copy with the
 * chosen identity scope, and registers the DAO so generic session calls on Device objects reach
 * it.
 */
package com.ixvanix.bluetooth.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAOs of one session over the SDK database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;

    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The shared configuration is cloned so that the identity scope set next belongs to this
        // session only and the map stays usable for other sessions.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceDao = new DeviceDao(deviceDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, update and load
        // calls route Device objects to this DAO.
        registerDao(Device.class, deviceDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
