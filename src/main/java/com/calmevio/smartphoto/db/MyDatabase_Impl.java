/*
 * Builds the SQLite open helper for MyDatabase and hands out its DAOs. createOpenHelper wraps a
 * version-2 RoomOpenHelper delegate. Its callbacks create, drop and check the two tables, and pass
 * create, open and destructive-migration events on to the callbacks registered on the database.
 * onOpen stores the connection and starts the invalidation tracking that createInvalidationTracker
 * sets up for both tables. clearAllTables empties both tables at once. Each getter builds its DAO
 * once, on first use, around this database.
 */
package com.calmevio.smartphoto.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.calmevio.smartphoto.db.dao.MessageDao;
import com.calmevio.smartphoto.db.dao.MessageDao_Impl;
import com.calmevio.smartphoto.db.dao.UserDeviceDao;
import com.calmevio.smartphoto.db.dao.UserDeviceDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The database Room.databaseBuilder opens for MyDatabase: it creates the UserDevice and
 * t_upload_state_message tables (the columns UserDeviceDao_Impl and MessageDao_Impl read), checks
 * them against an existing file, and hands out one DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {
    // Volatile, so a thread that reads a non-null DAO here without the lock sees it fully built by
    // the synchronized block in getUserDeviceDao.
    private volatile UserDeviceDao _userDeviceDao;

    private volatile MessageDao _messageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version. The same identity hash is passed twice after the delegate, as
        // the expected hash and the legacy hash. On open, RoomOpenHelper compares these with the
        // hash stored in room_master_table, so the string written in createAllTables must be
        // identical.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // device_id is the primary key. It, deviceFlow and isChecked are NOT NULL, and the
                // other columns accept NULL. isChecked, a Boolean in the entity, is stored as
                // INTEGER; deviceFlow, a Double, is stored as REAL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDevice` (`device_id` INTEGER NOT NULL, `device_token` TEXT, `device_fcm_token` TEXT, `device_name` TEXT, `device_email` TEXT, `deviceFlow` REAL NOT NULL, `isAcceptNewUsers` TEXT, `isAccepted` TEXT, `isAdmin` TEXT, `isUnlimitedData` TEXT, `deviceVideocallType` TEXT, `deviceVideoCallUsername` TEXT, `isChecked` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
                // Every column here is NOT NULL. AUTOINCREMENT means SQLite never hands out the id
                // of a deleted row again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_upload_state_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` INTEGER NOT NULL, `milliseconds` INTEGER NOT NULL, `zip_name` TEXT NOT NULL, `send_time` TEXT NOT NULL, `receive_progress` INTEGER NOT NULL, `device_sn` TEXT NOT NULL, `soft_feature` TEXT NOT NULL, `device_id` INTEGER NOT NULL, `description` TEXT NOT NULL, `data` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps room_master_table at a single row with id 42, even if
                // createAllTables runs again after a drop.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c2b49c1920edd86f98d75fdcaf84acda')");
            }

            // RoomOpenHelper calls this, then createAllTables, when it rebuilds the schema instead
            // of migrating it. IF EXISTS lets the drop run on a file where a table is missing.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `UserDevice`");
                _db.execSQL("DROP TABLE IF EXISTS `t_upload_state_message`");
                // mCallbacks may be null when no callbacks were registered, so each loop that
                // forwards events checks for null first.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // RoomOpenHelper runs this after createAllTables on a new file, so the registered
            // callbacks already see both tables.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before anything else. That way the invalidation tracker
                // and the callbacks work on this open connection, and observeAll in
                // MessageDao_Impl can re-run its query on changes.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Each table found in the file must have exactly the columns created above, or the
            // open fails with both descriptions.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected shape of UserDevice, one entry per created column: name, declared
                // type, NOT NULL flag, and position in the primary key (1 for device_id, 0 for the
                // rest).
                final HashMap<String, TableInfo.Column> _columnsUserDevice = new HashMap<String, TableInfo.Column>(13);
                _columnsUserDevice.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("device_token", new TableInfo.Column("device_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("device_fcm_token", new TableInfo.Column("device_fcm_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("device_email", new TableInfo.Column("device_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("deviceFlow", new TableInfo.Column("deviceFlow", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("isAcceptNewUsers", new TableInfo.Column("isAcceptNewUsers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("isAccepted", new TableInfo.Column("isAccepted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("isAdmin", new TableInfo.Column("isAdmin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("isUnlimitedData", new TableInfo.Column("isUnlimitedData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("deviceVideocallType", new TableInfo.Column("deviceVideocallType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("deviceVideoCallUsername", new TableInfo.Column("deviceVideoCallUsername", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserDevice.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are expected. TableInfo.equals compares those as
                // well, so an extra index found in the file also fails the check.
                final TableInfo _infoUserDevice = new TableInfo("UserDevice", _columnsUserDevice, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read describes the table as it actually is in the file. A missing
                // table reads with no columns and so fails the comparison.
                final TableInfo _existingUserDevice = TableInfo.read(_db, "UserDevice");
                if (! _infoUserDevice.equals(_existingUserDevice)) {
                    // Returning here stops at the first table that differs, so
                    // t_upload_state_message is not checked in that case.
                    return new RoomOpenHelper.ValidationResult(false, "UserDevice(com.calmevio.smartphoto.http.entity.UserDevice).\n"
                            + " Expected:\n" + _infoUserDevice + "\n"
                            + " Found:\n" + _existingUserDevice);
                }
                // The same check for the message table: eleven columns, all NOT NULL, with id at
                // primary-key position 1.
                final HashMap<String, TableInfo.Column> _columnsTUploadStateMessage = new HashMap<String, TableInfo.Column>(11);
                _columnsTUploadStateMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("milliseconds", new TableInfo.Column("milliseconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("zip_name", new TableInfo.Column("zip_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("send_time", new TableInfo.Column("send_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("receive_progress", new TableInfo.Column("receive_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("device_sn", new TableInfo.Column("device_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("soft_feature", new TableInfo.Column("soft_feature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTUploadStateMessage.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoTUploadStateMessage = new TableInfo("t_upload_state_message", _columnsTUploadStateMessage, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingTUploadStateMessage = TableInfo.read(_db, "t_upload_state_message");
                if (! _infoTUploadStateMessage.equals(_existingTUploadStateMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "t_upload_state_message(com.calmevio.smartphoto.db.entity.StateMessageEntity).\n"
                            + " Expected:\n" + _infoTUploadStateMessage + "\n"
                            + " Found:\n" + _existingTUploadStateMessage);
                }
                // Both tables matched, so RoomOpenHelper lets the open proceed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c2b49c1920edd86f98d75fdcaf84acda", "c2b49c1920edd86f98d75fdcaf84acda");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory, usually the framework SQLite one, turns this configuration into the helper.
        // The file is opened, and the callback above runs, only when a database is first
        // requested.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    // Writes to these tables wake the LiveData queries of both DAOs.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "UserDevice", "t_upload_state_message");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread throws on the main thread unless the database builder allowed
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, if one
            // fails, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `UserDevice`");
            _db.execSQL("DELETE FROM `t_upload_state_message`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the deletions into the main
            // file, and VACUUM then shrinks the file. SQLite rejects VACUUM inside a transaction,
            // so it is skipped when this call is nested in an outer transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDeviceDao getUserDeviceDao() {
        // Double-checked locking. The unlocked read returns an existing DAO quickly, and the
        // second check under the lock stops two threads that both saw null from building two
        // instances.
        if (_userDeviceDao != null) {
            return _userDeviceDao;
        } else {
            synchronized(this) {
                if(_userDeviceDao == null) {
                    _userDeviceDao = new UserDeviceDao_Impl(this);
                }
                return _userDeviceDao;
            }
        }
    }

    @Override
    public MessageDao getMessageDao() {
        // The same once-only, lazy construction as getUserDeviceDao, locked on this database.
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized(this) {
                if(_messageDao == null) {
                    _messageDao = new MessageDao_Impl(this);
                }
                return _messageDao;
            }
        }
    }
}
