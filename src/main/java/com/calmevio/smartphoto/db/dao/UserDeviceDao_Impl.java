/*
 * Stores and reads UserDevice records in the SQLite table UserDevice through a Room database. The
 * constructor prepares four reusable write statements: an insert-or-replace, a delete by
 * device_id, a full-row update keyed by device_id, and an unconditional wipe of the table. Each
 * write method runs one of these inside its own transaction, so a batch is applied entirely or not
 * at all. queryDevice reads one row synchronously on the caller's thread, while the five list
 * queries return LiveData that the database's invalidation tracker re-runs whenever UserDevice
 * changes. Every read maps the 13 columns into the UserDevice constructor in the same order the
 * write adapters bind them, so the SQL column lists, bind indexes and constructor arguments must
 * always change together.
 */
package com.calmevio.smartphoto.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calmevio.smartphoto.http.entity.UserDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Only compiler warnings are affected; the annotation changes nothing at runtime.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDeviceDao_Impl implements UserDeviceDao {
    // The single database that every statement and query runs against. Its beginTransaction and
    // endTransaction bracket each write method, and its invalidation tracker decides when the
    // LiveData queries re-run.
    private final RoomDatabase __db;

    // Writes whole UserDevice objects. The same adapter serves both insert overloads, so the two
    // overloads share identical SQL and binding.
    private final EntityInsertionAdapter<UserDevice> __insertionAdapterOfUserDevice;

    // Deletes by device_id alone. Every other field of the objects passed to delete is ignored.
    private final EntityDeletionOrUpdateAdapter<UserDevice> __deletionAdapterOfUserDevice;

    // Overwrites all 13 columns of the row whose device_id equals the object's device_id.
    private final EntityDeletionOrUpdateAdapter<UserDevice> __updateAdapterOfUserDevice;

    // Backs deleteAll. acquire hands out the compiled statement and release returns it for reuse,
    // so every acquire must be paired with a release in a finally block.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Only builds the adapter objects. No SQL is compiled or executed here; each statement's
    // createQuery text is used when that statement is first needed.
    public UserDeviceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserDevice = new EntityInsertionAdapter<UserDevice>(__db) {
            @Override
            public String createQuery() {
                // If a row would break a primary-key or uniqueness constraint on the table, OR
                // REPLACE makes SQLite delete the conflicting row first and insert this one. As a
                // result, insert overwrites instead of failing. The order of the 13 names fixes
                // which ? placeholder bind fills with which field.
                return "INSERT OR REPLACE INTO `UserDevice` (`device_id`,`device_token`,`device_fcm_token`,`device_name`,`device_email`,`deviceFlow`,`isAcceptNewUsers`,`isAccepted`,`isAdmin`,`isUnlimitedData`,`deviceVideocallType`,`deviceVideoCallUsername`,`isChecked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDevice value) {
                // Placeholders are 1-based and follow the column list above: 1 is device_id and 13
                // is isChecked. device_id is bound as a long here, and every query below reads it
                // back with getInt.
                stmt.bindLong(1, value.getDevice_id());
                // Each nullable String is bound as SQL NULL when absent. bindString does not
                // accept null, so this check is what lets a missing token or name be stored.
                if (value.getDevice_token() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDevice_token());
                }
                // Same null-to-NULL rule for the FCM token at index 3; a null here stays null when
                // read back by the queries.
                if (value.getDevice_fcm_token() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDevice_fcm_token());
                }
                if (value.getDevice_name() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDevice_name());
                }
                if (value.getDevice_email() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDevice_email());
                }
                // deviceFlow has no null branch; it is always bound as a floating value at index 6
                // and read back with getDouble.
                stmt.bindDouble(6, value.getDeviceFlow());
                // Although these four getters have boolean-style names, they return strings, and
                // the strings are stored as text. The query filters below compare isAdmin and
                // isAccepted against text literals such as '1', 'mydevice' and 'bounddevice', so a
                // row only matches when its stored string is exactly that literal.
                if (value.isAcceptNewUsers() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.isAcceptNewUsers());
                }
                if (value.isAccepted() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.isAccepted());
                }
                if (value.isAdmin() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.isAdmin());
                }
                if (value.isUnlimitedData() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.isUnlimitedData());
                }
                // The two video-call strings, at indexes 11 and 12, follow the same nullable-text
                // rule.
                if (value.getDeviceVideocallType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDeviceVideocallType());
                }
                if (value.getDeviceVideoCallUsername() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDeviceVideoCallUsername());
                }
                // SQLite has no boolean type, so isChecked is stored as the integer 1 or 0. Reads
                // turn any nonzero value back into true, and queryCheckedDevices uses the bare
                // column as a condition, which depends on this 1/0 encoding.
                final int _tmp = value.isChecked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
            }
        };
        this.__deletionAdapterOfUserDevice = new EntityDeletionOrUpdateAdapter<UserDevice>(__db) {
            @Override
            public String createQuery() {
                // Only the key is bound, so a UserDevice carrying just the right device_id is
                // enough to remove its row. An id that matches no row deletes nothing and raises
                // no error.
                return "DELETE FROM `UserDevice` WHERE `device_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDevice value) {
                // The single placeholder at index 1 receives the key; this must stay aligned with
                // the one ? in the DELETE text.
                stmt.bindLong(1, value.getDevice_id());
            }
        };
        this.__updateAdapterOfUserDevice = new EntityDeletionOrUpdateAdapter<UserDevice>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation stops this statement and raises an
                // exception. device_id appears both in SET and in WHERE, and bind supplies the
                // same value to both. Because the row is found by the key being written, this
                // update can never move a row to a different id. Placeholders 1 to 13 carry the
                // new values and 14 carries the WHERE key.
                return "UPDATE OR ABORT `UserDevice` SET `device_id` = ?,`device_token` = ?,`device_fcm_token` = ?,`device_name` = ?,`device_email` = ?,`deviceFlow` = ?,`isAcceptNewUsers` = ?,`isAccepted` = ?,`isAdmin` = ?,`isUnlimitedData` = ?,`deviceVideocallType` = ?,`deviceVideoCallUsername` = ?,`isChecked` = ? WHERE `device_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserDevice value) {
                // Indexes 1 to 13 repeat the insert adapter's binding exactly. Adding or
                // reordering a column means editing the SQL and both bind methods the same way.
                stmt.bindLong(1, value.getDevice_id());
                if (value.getDevice_token() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDevice_token());
                }
                if (value.getDevice_fcm_token() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDevice_fcm_token());
                }
                if (value.getDevice_name() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDevice_name());
                }
                if (value.getDevice_email() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDevice_email());
                }
                // As in the insert, deviceFlow is written unconditionally as a double.
                stmt.bindDouble(6, value.getDeviceFlow());
                if (value.isAcceptNewUsers() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.isAcceptNewUsers());
                }
                if (value.isAccepted() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.isAccepted());
                }
                if (value.isAdmin() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.isAdmin());
                }
                if (value.isUnlimitedData() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.isUnlimitedData());
                }
                if (value.getDeviceVideocallType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDeviceVideocallType());
                }
                if (value.getDeviceVideoCallUsername() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDeviceVideoCallUsername());
                }
                // Same 1/0 encoding as the insert, so updated rows stay compatible with the
                // isChecked filter in queryCheckedDevices.
                final int _tmp = value.isChecked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                // Index 14 fills the WHERE clause with the device_id already bound at index 1. A
                // device with no stored row updates zero rows and produces no error.
                stmt.bindLong(14, value.getDevice_id());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row of UserDevice is removed. Any active
                // LiveData query below then re-runs and emits an empty list.
                return "DELETE FROM UserDevice";
            }
        };
    }

    @Override
    public void insert(final UserDevice... devices) {
        // Room's check that this blocking call is not made from within a suspending transaction
        // context. beginTransaction then also applies Room's main-thread check unless the database
        // allows main-thread queries.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All given devices are inserted in one transaction. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the rows this call
            // already wrote. An empty array begins and commits an empty transaction.
            __insertionAdapterOfUserDevice.insert(devices);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs on both the success and the failure path, and commits only when
            // setTransactionSuccessful was reached first.
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<UserDevice> deviceList) {
        // The List overload behaves exactly like the varargs one. An empty list writes nothing but
        // still commits the empty transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The rows are inserted in list order. If the list holds two devices with the same
            // key, OR REPLACE lets the later one overwrite the earlier within this call.
            __insertionAdapterOfUserDevice.insert(deviceList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final UserDevice... device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per device and returns the total count of rows
            // affected, which this void method discards. Ids with no row are skipped silently.
            __deletionAdapterOfUserDevice.handleMultiple(device);
            __db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, an exception on any element undoes deletions
            // already made for earlier elements of the same call.
            __db.endTransaction();
        }
    }

    @Override
    public void update(final UserDevice... devices) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each device is updated in turn. If one row aborts on a constraint, the exception
            // bypasses setTransactionSuccessful, so updates to earlier devices in the batch are
            // rolled back too.
            __updateAdapterOfUserDevice.handleMultiple(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after endTransaction,
        // inside finally. It therefore goes back for reuse even when the delete throws, and no
        // other caller can take it while this one is still executing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows were deleted; the count is unused, so an
            // already-empty table passes through without notice.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public UserDevice queryDevice(final int device_id) {
        final String _sql = "SELECT * FROM UserDevice WHERE device_id = ?";
        // acquire takes a pooled query object sized for one argument. It has to be released after
        // the cursor is closed, which happens in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int id is widened to long for binding, which matches how the adapters bind device_id
        // on write.
        _statement.bindLong(_argIndex, device_id);
        __db.assertNotSuspendingTransaction();
        // The false flag asks DBUtil not to copy the cursor into memory, and the null means no
        // cancellation signal is passed, so the read cannot be cancelled once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a
            // table lacking any of the 13 columns fails here instead of yielding partial objects.
            final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
            final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
            final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
            final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
            final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
            final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
            final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
            final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
            final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
            final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
            final UserDevice _result;
            // Only the first row is used. moveToFirst returns false on an empty result, which
            // leads to the null return below rather than an exception.
            if(_cursor.moveToFirst()) {
                final int _tmpDevideId;
                _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                final String _tmpDeviceToken;
                // Each text column is checked with isNull first, so SQL NULL becomes Java null
                // instead of an empty string or some other default.
                if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                    _tmpDeviceToken = null;
                } else {
                    _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                }
                final String _tmpDeviceFcmToken;
                if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                    _tmpDeviceFcmToken = null;
                } else {
                    _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                }
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final String _tmpDeviceEmail;
                if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                    _tmpDeviceEmail = null;
                } else {
                    _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                }
                final double _tmpDeviceFlow;
                // No isNull check is made here, so a NULL deviceFlow would be read as 0.0 by
                // getDouble.
                _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                final String _tmpIsAcceptNewUsers;
                if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                    _tmpIsAcceptNewUsers = null;
                } else {
                    _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                }
                final String _tmpIsAccepted;
                if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                    _tmpIsAccepted = null;
                } else {
                    _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                }
                final String _tmpIsAdmin;
                if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                    _tmpIsAdmin = null;
                } else {
                    _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                }
                final String _tmpIsUnlimitedData;
                if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                    _tmpIsUnlimitedData = null;
                } else {
                    _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                }
                final String _tmpDeviceVideocallType;
                if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                    _tmpDeviceVideocallType = null;
                } else {
                    _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                }
                final String _tmpDeviceVideoCallUsername;
                if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                    _tmpDeviceVideoCallUsername = null;
                } else {
                    _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                }
                final boolean _tmpIsChecked;
                final int _tmp;
                // The integer is turned back into a boolean: stored 1 gives true, stored 0 gives
                // false, and any other nonzero value such as 2 also gives true.
                _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                _tmpIsChecked = _tmp != 0;
                // The arguments are positional and must follow the UserDevice constructor's
                // parameter order. Swapping two of the String columns would still compile and
                // would silently exchange their data.
                _result = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled statement is released, whether the read
            // returned normally or threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<UserDevice>> queryAllDevice() {
        // Rows come back newest-first by device_id: stored ids 3, 7 and 5 are returned as 7, 5, 3.
        final String _sql = "SELECT * FROM UserDevice ORDER BY device_id DESC";
        // This statement is acquired once, when queryAllDevice is called, and reused by every
        // re-run of the callable below. It takes no arguments, so nothing has to be rebound
        // between runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // createLiveData watches the UserDevice table. After any committed write to it, including
        // those made by insert, update, delete and deleteAll above, the callable runs again on
        // Room's query executor and a fresh list is emitted. The false argument means the query is
        // not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserDevice"}, false, new Callable<List<UserDevice>>() {
            @Override
            public List<UserDevice> call() throws Exception {
                // This runs on a background thread on each refresh while the LiveData has active
                // observers. queryAllDevice itself returns at once without touching the database.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved by name on every refresh, so a missing column
                    // fails the refresh rather than the call to queryAllDevice.
                    final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
                    final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
                    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
                    final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
                    final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
                    final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
                    final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
                    final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
                    final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
                    final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
                    // The list is presized to the cursor's row count. An empty table yields an
                    // empty list, never null.
                    final List<UserDevice> _result = new ArrayList<UserDevice>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once, in the ORDER BY sequence.
                    while(_cursor.moveToNext()) {
                        final UserDevice _item;
                        final int _tmpDevideId;
                        _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final String _tmpDeviceFcmToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                            _tmpDeviceFcmToken = null;
                        } else {
                            _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                        }
                        final String _tmpDeviceName;
                        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                            _tmpDeviceName = null;
                        } else {
                            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                        }
                        final String _tmpDeviceEmail;
                        if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                            _tmpDeviceEmail = null;
                        } else {
                            _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                        }
                        final double _tmpDeviceFlow;
                        _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                        final String _tmpIsAcceptNewUsers;
                        if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                            _tmpIsAcceptNewUsers = null;
                        } else {
                            _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                        }
                        final String _tmpIsAccepted;
                        if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                            _tmpIsAccepted = null;
                        } else {
                            _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                        }
                        final String _tmpIsAdmin;
                        if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                            _tmpIsAdmin = null;
                        } else {
                            _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                        }
                        final String _tmpIsUnlimitedData;
                        if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                            _tmpIsUnlimitedData = null;
                        } else {
                            _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                        }
                        final String _tmpDeviceVideocallType;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                            _tmpDeviceVideocallType = null;
                        } else {
                            _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                        }
                        final String _tmpDeviceVideoCallUsername;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                            _tmpDeviceVideoCallUsername = null;
                        } else {
                            _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                        }
                        final boolean _tmpIsChecked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                        _tmpIsChecked = _tmp != 0;
                        // Same positional constructor mapping as queryDevice; both must be changed
                        // together if the entity changes.
                        _item = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
                        _result.add(_item);
                    }
                    // Each refresh builds a new list object. Observers receive a separate list per
                    // change, not an update of the previous one.
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the statement has to survive for the next
                    // refresh.
                    _cursor.close();
                }
            }

            // The pooled statement is given back only when this callable is garbage-collected,
            // because the LiveData may re-run it at any time before that. When that happens
            // depends on the collector.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<UserDevice>> queryMyDevices() {
        // A plain text equality on isAdmin: only rows whose isAdmin is exactly 'mydevice' match.
        // SQLite's = is case-sensitive for text by default, so 'MyDevice' is excluded, as is a
        // NULL isAdmin. With no ORDER BY, the list comes back in whatever order SQLite produces.
        final String _sql = "SELECT * FROM UserDevice WHERE isAdmin = 'mydevice'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tracker watches the whole table, so a write to any UserDevice row re-runs this
        // query, even when no 'mydevice' row changed, and observers may receive a list equal to
        // the previous one.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserDevice"}, false, new Callable<List<UserDevice>>() {
            @Override
            public List<UserDevice> call() throws Exception {
                // The query runs on each refresh, never on the thread that called queryMyDevices.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
                    final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
                    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
                    final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
                    final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
                    final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
                    final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
                    // Every item produced here carries isAdmin equal to 'mydevice', since the
                    // WHERE clause admits no other value.
                    final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
                    final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
                    final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
                    // When no row matches, the result is an empty list rather than null, so
                    // observers need no null check.
                    final List<UserDevice> _result = new ArrayList<UserDevice>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final UserDevice _item;
                        final int _tmpDevideId;
                        _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final String _tmpDeviceFcmToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                            _tmpDeviceFcmToken = null;
                        } else {
                            _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                        }
                        final String _tmpDeviceName;
                        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                            _tmpDeviceName = null;
                        } else {
                            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                        }
                        final String _tmpDeviceEmail;
                        if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                            _tmpDeviceEmail = null;
                        } else {
                            _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                        }
                        final double _tmpDeviceFlow;
                        _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                        final String _tmpIsAcceptNewUsers;
                        if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                            _tmpIsAcceptNewUsers = null;
                        } else {
                            _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                        }
                        final String _tmpIsAccepted;
                        if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                            _tmpIsAccepted = null;
                        } else {
                            _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                        }
                        final String _tmpIsAdmin;
                        if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                            _tmpIsAdmin = null;
                        } else {
                            _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                        }
                        final String _tmpIsUnlimitedData;
                        if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                            _tmpIsUnlimitedData = null;
                        } else {
                            _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                        }
                        final String _tmpDeviceVideocallType;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                            _tmpDeviceVideocallType = null;
                        } else {
                            _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                        }
                        final String _tmpDeviceVideoCallUsername;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                            _tmpDeviceVideoCallUsername = null;
                        } else {
                            _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                        }
                        final boolean _tmpIsChecked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                        _tmpIsChecked = _tmp != 0;
                        // Built with the same 13-argument mapping used by every other query in
                        // this class.
                        _item = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The statement is not released here because the next refresh reuses it.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returned to the pool only once the LiveData's callable is collected, as in
                // queryAllDevice.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<UserDevice>> queryOtherDevices() {
        // Same filter shape as queryMyDevices with the literal 'bounddevice'. A row's isAdmin
        // holds a single string, so no row appears in both lists, and rows with any third value or
        // NULL appear in neither.
        final String _sql = "SELECT * FROM UserDevice WHERE isAdmin = 'bounddevice'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Any write to UserDevice re-runs this query as well. A single insert therefore refreshes
        // the all-devices, my-devices and bound-devices LiveData alike.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserDevice"}, false, new Callable<List<UserDevice>>() {
            @Override
            public List<UserDevice> call() throws Exception {
                // The cursor is read straight from the database without being copied, and it is
                // closed in the finally block below.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
                    final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
                    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
                    final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
                    final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
                    final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
                    final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
                    final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
                    final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
                    final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
                    // A table with no 'bounddevice' rows gives an empty list.
                    final List<UserDevice> _result = new ArrayList<UserDevice>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final UserDevice _item;
                        final int _tmpDevideId;
                        _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final String _tmpDeviceFcmToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                            _tmpDeviceFcmToken = null;
                        } else {
                            _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                        }
                        final String _tmpDeviceName;
                        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                            _tmpDeviceName = null;
                        } else {
                            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                        }
                        final String _tmpDeviceEmail;
                        if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                            _tmpDeviceEmail = null;
                        } else {
                            _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                        }
                        final double _tmpDeviceFlow;
                        _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                        final String _tmpIsAcceptNewUsers;
                        if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                            _tmpIsAcceptNewUsers = null;
                        } else {
                            _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                        }
                        final String _tmpIsAccepted;
                        if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                            _tmpIsAccepted = null;
                        } else {
                            _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                        }
                        final String _tmpIsAdmin;
                        if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                            _tmpIsAdmin = null;
                        } else {
                            // The isAdmin column is read back as the same string the filter
                            // compared, so every item here has 'bounddevice' in that field.
                            _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                        }
                        final String _tmpIsUnlimitedData;
                        if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                            _tmpIsUnlimitedData = null;
                        } else {
                            _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                        }
                        final String _tmpDeviceVideocallType;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                            _tmpDeviceVideocallType = null;
                        } else {
                            _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                        }
                        final String _tmpDeviceVideoCallUsername;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                            _tmpDeviceVideoCallUsername = null;
                        } else {
                            _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                        }
                        final boolean _tmpIsChecked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                        _tmpIsChecked = _tmp != 0;
                        // Positional mapping identical to the other queries.
                        _item = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on both the normal and the exception path of each run.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released only when the callable is finalized, because the statement is shared by
                // every refresh of this LiveData.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<UserDevice>> queryAcceptedDevices() {
        // Compares isAccepted with the text '1'. A row stored with '1' matches, while values such
        // as 'true', '0', '' or NULL do not. No ORDER BY is given, so the order is unspecified.
        final String _sql = "SELECT * FROM UserDevice WHERE isAccepted = '1'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // This re-runs on every change to UserDevice, including changes to rows that are not
        // accepted.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserDevice"}, false, new Callable<List<UserDevice>>() {
            @Override
            public List<UserDevice> call() throws Exception {
                // Each refresh opens a new cursor on the shared, argument-free statement.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
                    final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
                    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
                    final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
                    final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
                    final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
                    final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
                    final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
                    final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
                    final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
                    // An empty list is returned when no device has isAccepted equal to '1'.
                    final List<UserDevice> _result = new ArrayList<UserDevice>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final UserDevice _item;
                        final int _tmpDevideId;
                        _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final String _tmpDeviceFcmToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                            _tmpDeviceFcmToken = null;
                        } else {
                            _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                        }
                        final String _tmpDeviceName;
                        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                            _tmpDeviceName = null;
                        } else {
                            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                        }
                        final String _tmpDeviceEmail;
                        if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                            _tmpDeviceEmail = null;
                        } else {
                            _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                        }
                        final double _tmpDeviceFlow;
                        _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                        final String _tmpIsAcceptNewUsers;
                        if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                            _tmpIsAcceptNewUsers = null;
                        } else {
                            _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                        }
                        final String _tmpIsAccepted;
                        if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                            _tmpIsAccepted = null;
                        } else {
                            // Read back as the raw string, so every item returned here has
                            // isAccepted equal to "1".
                            _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                        }
                        final String _tmpIsAdmin;
                        if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                            _tmpIsAdmin = null;
                        } else {
                            _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                        }
                        final String _tmpIsUnlimitedData;
                        if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                            _tmpIsUnlimitedData = null;
                        } else {
                            _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                        }
                        final String _tmpDeviceVideocallType;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                            _tmpDeviceVideocallType = null;
                        } else {
                            _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                        }
                        final String _tmpDeviceVideoCallUsername;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                            _tmpDeviceVideoCallUsername = null;
                        } else {
                            _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                        }
                        final boolean _tmpIsChecked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                        _tmpIsChecked = _tmp != 0;
                        // Positional mapping, the same as in queryDevice.
                        _item = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement is kept for later refreshes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to the pool only after the LiveData and this callable
                // are no longer referenced and have been collected.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<UserDevice>> queryCheckedDevices() {
        // Two tests combined. isAccepted must equal the text '1', and isChecked, used as a bare
        // condition, must be nonzero. With isChecked stored as 1 or 0, a row with ('1', 1) is
        // returned, while rows with ('1', 0) or ('0', 1) are not, and a NULL in either column also
        // excludes the row. The result is always a subset of what queryAcceptedDevices returns.
        final String _sql = "SELECT * FROM UserDevice WHERE isAccepted = '1' AND isChecked";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // It watches the same single table, so checking or unchecking a device through update
        // refreshes this list.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserDevice"}, false, new Callable<List<UserDevice>>() {
            @Override
            public List<UserDevice> call() throws Exception {
                // Run on each refresh with no arguments to bind, since both filter values are
                // fixed in the SQL.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDevideId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
                    final int _cursorIndexOfDeviceFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_fcm_token");
                    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
                    final int _cursorIndexOfDeviceEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "device_email");
                    final int _cursorIndexOfDeviceFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFlow");
                    final int _cursorIndexOfIsAcceptNewUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcceptNewUsers");
                    final int _cursorIndexOfIsAccepted = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccepted");
                    final int _cursorIndexOfIsAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdmin");
                    final int _cursorIndexOfIsUnlimitedData = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlimitedData");
                    final int _cursorIndexOfDeviceVideocallType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideocallType");
                    final int _cursorIndexOfDeviceVideoCallUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceVideoCallUsername");
                    final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
                    // The list is empty when no row passes both tests.
                    final List<UserDevice> _result = new ArrayList<UserDevice>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final UserDevice _item;
                        final int _tmpDevideId;
                        _tmpDevideId = _cursor.getInt(_cursorIndexOfDevideId);
                        final String _tmpDeviceToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceToken)) {
                            _tmpDeviceToken = null;
                        } else {
                            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
                        }
                        final String _tmpDeviceFcmToken;
                        if (_cursor.isNull(_cursorIndexOfDeviceFcmToken)) {
                            _tmpDeviceFcmToken = null;
                        } else {
                            _tmpDeviceFcmToken = _cursor.getString(_cursorIndexOfDeviceFcmToken);
                        }
                        final String _tmpDeviceName;
                        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                            _tmpDeviceName = null;
                        } else {
                            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                        }
                        final String _tmpDeviceEmail;
                        if (_cursor.isNull(_cursorIndexOfDeviceEmail)) {
                            _tmpDeviceEmail = null;
                        } else {
                            _tmpDeviceEmail = _cursor.getString(_cursorIndexOfDeviceEmail);
                        }
                        final double _tmpDeviceFlow;
                        _tmpDeviceFlow = _cursor.getDouble(_cursorIndexOfDeviceFlow);
                        final String _tmpIsAcceptNewUsers;
                        if (_cursor.isNull(_cursorIndexOfIsAcceptNewUsers)) {
                            _tmpIsAcceptNewUsers = null;
                        } else {
                            _tmpIsAcceptNewUsers = _cursor.getString(_cursorIndexOfIsAcceptNewUsers);
                        }
                        final String _tmpIsAccepted;
                        if (_cursor.isNull(_cursorIndexOfIsAccepted)) {
                            _tmpIsAccepted = null;
                        } else {
                            _tmpIsAccepted = _cursor.getString(_cursorIndexOfIsAccepted);
                        }
                        final String _tmpIsAdmin;
                        if (_cursor.isNull(_cursorIndexOfIsAdmin)) {
                            _tmpIsAdmin = null;
                        } else {
                            _tmpIsAdmin = _cursor.getString(_cursorIndexOfIsAdmin);
                        }
                        final String _tmpIsUnlimitedData;
                        if (_cursor.isNull(_cursorIndexOfIsUnlimitedData)) {
                            _tmpIsUnlimitedData = null;
                        } else {
                            _tmpIsUnlimitedData = _cursor.getString(_cursorIndexOfIsUnlimitedData);
                        }
                        final String _tmpDeviceVideocallType;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideocallType)) {
                            _tmpDeviceVideocallType = null;
                        } else {
                            _tmpDeviceVideocallType = _cursor.getString(_cursorIndexOfDeviceVideocallType);
                        }
                        final String _tmpDeviceVideoCallUsername;
                        if (_cursor.isNull(_cursorIndexOfDeviceVideoCallUsername)) {
                            _tmpDeviceVideoCallUsername = null;
                        } else {
                            _tmpDeviceVideoCallUsername = _cursor.getString(_cursorIndexOfDeviceVideoCallUsername);
                        }
                        final boolean _tmpIsChecked;
                        final int _tmp;
                        // Every row returned here has passed the isChecked test, so this
                        // conversion yields true for each item in the list.
                        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
                        _tmpIsChecked = _tmp != 0;
                        // The same 13-argument positional mapping used throughout the class.
                        _item = new UserDevice(_tmpDevideId,_tmpDeviceToken,_tmpDeviceFcmToken,_tmpDeviceName,_tmpDeviceEmail,_tmpDeviceFlow,_tmpIsAcceptNewUsers,_tmpIsAccepted,_tmpIsAdmin,_tmpIsUnlimitedData,_tmpDeviceVideocallType,_tmpDeviceVideoCallUsername,_tmpIsChecked);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run; the statement stays open for the next
                    // refresh.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Pooled statement release, deferred to finalization as in the other LiveData
                // queries.
                _statement.release();
            }
        });
    }

    // Returns an empty list because no TypeConverter classes are involved. Every column maps
    // directly to a string, an integer or a double, and the one boolean conversion is done inline
    // with 1/0.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
