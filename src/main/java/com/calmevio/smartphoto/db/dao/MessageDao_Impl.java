/*
 * Maps StateMessageEntity objects to and from rows of t_upload_state_message through statements
 * compiled against one RoomDatabase. Each write (insert, deleteSingle, deleteAll and
 * updateMessageState) runs in its own transaction and first asserts it is not inside a suspending
 * transaction. The list reads share query() and read(), which turn a cursor into entities by
 * column name. Shared statements are acquired and released within each call. Every write goes
 * through __db, whose invalidation tracker re-runs observeAll.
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

import com.calmevio.smartphoto.db.entity.StateMessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the t_upload_state_message table (the send history), written by hand in the form
 * Room's compiler gives the checked-in UserDeviceDao_Impl. Inserts replace a row with the same id;
 * observeAll re-runs whenever the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
    // Every statement here compiles against this database, and every write uses its transactions.
    private final RoomDatabase __db;

    // Holds one compiled INSERT. insert(...) binds it and executes it once per entity.
    private final EntityInsertionAdapter<StateMessageEntity> __insertionAdapterOfStateMessageEntity;

    private final EntityDeletionOrUpdateAdapter<StateMessageEntity> __deletionAdapterOfStateMessageEntity;

    // A SharedSQLiteStatement keeps one compiled statement and lends it out through acquire and
    // release. An acquire while it is still lent out compiles a fresh statement instead.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageState;

    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStateMessageEntity = new EntityInsertionAdapter<StateMessageEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0): an id of 0 (a row made on the phone) lets SQLite pick the next id.
                return "INSERT OR REPLACE INTO `t_upload_state_message` (`id`,`tag`,`milliseconds`,`zip_name`,`send_time`,`receive_progress`,`device_sn`,`soft_feature`,`device_id`,`description`,`data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StateMessageEntity value) {
                // Positions follow the column list in createQuery, from 1 for id to 11 for data.
                // getDevice fills device_sn at position 7.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTag());
                stmt.bindLong(3, value.getMilliseconds());
                bindText(stmt, 4, value.getZipName());
                bindText(stmt, 5, value.getSendTime());
                stmt.bindLong(6, value.getReceiveProgress());
                bindText(stmt, 7, value.getDevice());
                bindText(stmt, 8, value.getSoft_feature());
                stmt.bindLong(9, value.getDevice_id());
                bindText(stmt, 10, value.getDescription());
                bindText(stmt, 11, value.getData());
            }
        };
        this.__deletionAdapterOfStateMessageEntity = new EntityDeletionOrUpdateAdapter<StateMessageEntity>(__db) {
            @Override
            public String createQuery() {
                // Matches by id alone, so an entity whose id is not in the table deletes nothing.
                return "DELETE FROM `t_upload_state_message` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StateMessageEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM t_upload_state_message";
            }
        };
        this.__preparedStmtOfUpdateMessageState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches by the pair zip_name and device_sn. Every matching row gets the new
                // progress and send time, and a pair with no rows changes nothing.
                return "UPDATE t_upload_state_message SET receive_progress=?,send_time=? WHERE zip_name=? AND device_sn=?";
            }
        };
    }

    // Gson can leave a String field null; bindString would reject it, so it goes in as SQL NULL.
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void deleteAll() {
        // Throws if this thread is inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of deleted rows is returned but ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. Releasing in finally
            // returns the statement to its shared slot even when the delete throws.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void updateMessageState(final String zipName, final int progress, final String sendTime,
            final String receiveId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageState.acquire();
        // Placeholders in the order they stand in the SQL.
        _stmt.bindLong(1, progress);
        bindText(_stmt, 2, sendTime);
        bindText(_stmt, 3, zipName);
        // receiveId is the value compared with device_sn.
        bindText(_stmt, 4, receiveId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMessageState.release(_stmt);
        }
    }

    @Override
    public List<StateMessageEntity> queryAll() {
        // No arguments. query() releases this statement once the rows are read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM t_upload_state_message", 0);
        return query(_statement);
    }

    @Override
    public LiveData<List<StateMessageEntity>> observeAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM t_upload_state_message", 0);
        // Every write to the table through this database re-runs call(); the statement stays
        // acquired for as long as the LiveData lives.
        return __db.getInvalidationTracker().createLiveData(new String[]{"t_upload_state_message"}, false, new Callable<List<StateMessageEntity>>() {
            @Override
            public List<StateMessageEntity> call() throws Exception {
                // false means the read is not wrapped in a transaction. call() runs off the main
                // thread each time the table changes while the LiveData is active.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return read(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<StateMessageEntity> queryByUploadId(final long uploadId) {
        // zip_name is TEXT, so SQLite compares the bound number as text: "1005" matches 1005.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM t_upload_state_message where zip_name=?", 1);
        _statement.bindLong(1, uploadId);
        return query(_statement);
    }

    // Shared by queryAll and queryByUploadId. Runs the statement outside a transaction and, even
    // if reading throws, closes the cursor and releases the statement, so the caller must not use
    // the statement again.
    private List<StateMessageEntity> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return read(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** Every row of the cursor, columns found by name; an empty result is an empty list. */
    private static List<StateMessageEntity> read(Cursor _cursor) {
        // Column indices are looked up once, before the loop. A missing column throws
        // IllegalArgumentException rather than reading a wrong one.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
        final int _cursorIndexOfMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "milliseconds");
        final int _cursorIndexOfZipName = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_name");
        final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
        final int _cursorIndexOfReceiveProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "receive_progress");
        final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
        final int _cursorIndexOfSoftFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "soft_feature");
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
        // Presized to the cursor's row count.
        final List<StateMessageEntity> _result = new ArrayList<StateMessageEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // Arguments follow the table's column order, from id to data. A NULL TEXT value comes
            // back from getString as null.
            _result.add(new StateMessageEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfTag),
                    _cursor.getLong(_cursorIndexOfMilliseconds), _cursor.getString(_cursorIndexOfZipName),
                    _cursor.getString(_cursorIndexOfSendTime), _cursor.getInt(_cursorIndexOfReceiveProgress),
                    _cursor.getString(_cursorIndexOfDevice), _cursor.getString(_cursorIndexOfSoftFeature),
                    _cursor.getInt(_cursorIndexOfDeviceId), _cursor.getString(_cursorIndexOfDescription),
                    _cursor.getString(_cursorIndexOfData)));
        }
        return _result;
    }

    @Override
    public void insert(final StateMessageEntity... message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities of one call share a transaction, so a failure part-way rolls back the
            // rows already written.
            __insertionAdapterOfStateMessageEntity.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<StateMessageEntity> messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The same single transaction as the varargs insert, for a list.
            __insertionAdapterOfStateMessageEntity.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteSingle(final StateMessageEntity message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity's id and executes the DELETE.
            __deletionAdapterOfStateMessageEntity.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Needs no type converters, since every field maps directly to an INTEGER or TEXT column.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
