/*
 * Maps Device objects to the DEVICE table for greenDAO: it creates and drops the table, binds a
 * Device into insert statements and rebuilds one from cursor rows, keyed by the text address.
 */
package com.ixvanix.bluetooth.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable, the bind positions and the
         * cursor offsets below.
         */
        public final static Property Address = new Property(0, String.class, "address", true, "ADDRESS");
        public final static Property Model = new Property(1, int.class, "model", false, "MODEL");
    };


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ADDRESS as TEXT primary key, a plain insert of an address already stored violates
        // the key.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" +
                "'ADDRESS' TEXT PRIMARY KEY NOT NULL ," + // 0: address
                "'MODEL' INTEGER NOT NULL );"); // 1: model
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        stmt.clearBindings();

        // SQLite bind indexes start at 1, so column 0 (address) binds at 1 and column 1 (model) at
        // 2; clearBindings above stops values from a reused statement leaking in.
        stmt.bindString(1, entity.getAddress());
        stmt.bindLong(2, entity.getModel());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so address is offset+0 and
        // model offset+1.
        return cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        Device entity = new Device( //
            cursor.getString(offset + 0), // address
            cursor.getInt(offset + 1) // model
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        entity.setAddress(cursor.getString(offset + 0));
        entity.setModel(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // The key is the address itself, so the SQLite rowId is ignored.
        return entity.getAddress();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Device entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getAddress();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
