/*
 * Stores, changes, removes and reads SmsNotification rows in one SQLite table through a
 * RoomDatabase, mapping each of its eighteen columns to the object field of the same name. Writes
 * go through three entity adapters (insert-or-replace, delete by uid, full-row update by uid) and
 * three shared delete statements that match LIKE patterns. Each write runs inside a begin,
 * mark-successful, end transaction, so a failure rolls it back. Reads come as Rx Single and
 * Flowable wrappers that query only when subscribed (the Flowables query again whenever the table
 * changes) or as blocking calls that query at once. Dates are stored as Long timestamps through
 * Converters, booleans as 1 or 0, and Mode as its lower-case name through the two private helpers
 * at the end.
 */
package ru.dalvetix.smsautomator.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.dalvetix.smsscheduling.model.SmsNotification;
import ru.dalvetix.smsscheduling.model.SmsNotification.Mode;
import ru.dalvetix.smsscheduling.model.converter.Converters;

/**
 * The adapters and statements are built once in the constructor and reused by every call, so one
 * instance serves all callers of the NotificationDao interface and every call runs against the
 * same database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // Every adapter, statement and query below runs against this database, which also supplies the
  // transactions the writes use and the change tracking the Flowable reads depend on.
  private final RoomDatabase __db;

  // Writes a whole SmsNotification with INSERT OR REPLACE; insert and insertSync both go through
  // it.
  private final EntityInsertionAdapter<SmsNotification> __insertionAdapterOfSmsNotification;

  // Deletes by uid alone; every other field of the object passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<SmsNotification> __deletionAdapterOfSmsNotification;

  // Rewrites all eighteen columns of the row whose uid matches the object's uid; update and
  // updateSync both go through it.
  private final EntityDeletionOrUpdateAdapter<SmsNotification> __updateAdapterOfSmsNotification;

  // Reusable compiled statement that deletes every row whose sourceId matches a LIKE pattern; only
  // deleteSync(String) uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSync;

  // Same as the statement above but matches entitySourceId; only the one-argument
  // deleteByEntitySync uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEntitySync;

  // Statement for the two-argument deleteByEntitySync, which matches sourceId and entitySourceId
  // together; the _1 suffix only keeps it apart from the one-argument statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEntitySync_1;

  // Ties each adapter and statement to the same database so their work shares its connection and
  // transactions; each one supplies its SQL text through createQuery.
  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass gives the insert SQL and says how an object's fields fill its
    // eighteen placeholders.
    this.__insertionAdapterOfSmsNotification = new EntityInsertionAdapter<SmsNotification>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a clash with a unique or primary key constraint into removal of the old
        // row and insertion of the new one, so the insert does not fail. nullif(?, 0) turns a uid
        // of 0 into NULL, which leaves the key to SQLite, while any other uid is stored as given.
        // For example, uid 0 becomes NULL, but uid 7 stays 7 and replaces a row already keyed 7.
        return "INSERT OR REPLACE INTO `SmsNotification` (`uid`,`sourceId`,`entitySourceId`,`groupId`,`name`,`phone`,`date`,`time`,`text`,`sent`,`used`,`visible`,`error`,`mode`,`param1`,`param2`,`param3`,`params`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsNotification value) {
        // Placeholder positions must follow the column list in createQuery exactly: 1 is uid, 7 is
        // date, 14 is mode and 18 is params. A reordered column list without matching binds would
        // put values into the wrong columns.
        stmt.bindLong(1, value.uid);
        // Each nullable reference field binds SQL NULL when it is null, because bindString does
        // not accept null; every text column below repeats this pattern.
        if (value.sourceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sourceId);
        }
        if (value.entitySourceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.entitySourceId);
        }
        if (value.groupId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupId);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.phone == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.phone);
        }
        final Long _tmp;
        // The date is stored as the Long from Converters.dateToTimestamp. When that returns null
        // the column gets NULL, and the date >= ? filters in getAllAfterTime and
        // getAllAfterTimeVisible never match such a row.
        _tmp = Converters.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        // time is bound as a double but every reader takes it back with getFloat, so it survives a
        // round trip only to float precision.
        stmt.bindDouble(8, value.time);
        if (value.text == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.text);
        }
        final int _tmp_1;
        // Each boolean is stored as 1 or 0; readers map any nonzero value back to true.
        _tmp_1 = value.sent ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.used ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.visible ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.error == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.error);
        }
        if (value.mode == null) {
          stmt.bindNull(14);
        } else {
          // Mode is stored as its name from __Mode_enumToString, so Mode.manual becomes "manual".
          // getUnsent filters on these exact strings.
          stmt.bindString(14, __Mode_enumToString(value.mode));
        }
        // param1, param2, param3 and params are plain strings with the same NULL handling as the
        // other text columns.
        if (value.param1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.param1);
        }
        if (value.param2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.param2);
        }
        if (value.param3 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.param3);
        }
        if (value.params == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.params);
        }
      }
    };
    // The delete adapter's SQL has a single placeholder, so its bind step needs only the key.
    this.__deletionAdapterOfSmsNotification = new EntityDeletionOrUpdateAdapter<SmsNotification>(__db) {
      @Override
      public String createQuery() {
        // If no row has that uid, nothing is deleted and no error is raised.
        return "DELETE FROM `SmsNotification` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsNotification value) {
        // Binds only uid, so a deletion needs the uid the row was stored with or read back with.
        stmt.bindLong(1, value.uid);
      }
    };
    // The update adapter binds the same eighteen values as the insert, plus the key once more for
    // the WHERE clause.
    this.__updateAdapterOfSmsNotification = new EntityDeletionOrUpdateAdapter<SmsNotification>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an exception. The
        // exception skips setTransactionSuccessful in update and updateSync, so their transaction
        // rolls back. uid is both set and matched, so an object whose uid matches no row changes
        // nothing.
        return "UPDATE OR ABORT `SmsNotification` SET `uid` = ?,`sourceId` = ?,`entitySourceId` = ?,`groupId` = ?,`name` = ?,`phone` = ?,`date` = ?,`time` = ?,`text` = ?,`sent` = ?,`used` = ?,`visible` = ?,`error` = ?,`mode` = ?,`param1` = ?,`param2` = ?,`param3` = ?,`params` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SmsNotification value) {
        // Positions 1 to 18 mirror the insert's binding, and position 19 is the WHERE key.
        stmt.bindLong(1, value.uid);
        if (value.sourceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sourceId);
        }
        if (value.entitySourceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.entitySourceId);
        }
        if (value.groupId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupId);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.phone == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.phone);
        }
        final Long _tmp;
        // Same date conversion as the insert, so both kinds of write store dates the same way.
        _tmp = Converters.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        stmt.bindDouble(8, value.time);
        if (value.text == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.text);
        }
        final int _tmp_1;
        _tmp_1 = value.sent ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.used ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.visible ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.error == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.error);
        }
        if (value.mode == null) {
          stmt.bindNull(14);
        } else {
          // Same enum-to-string helper as the insert, so an updated mode stays readable by
          // __Mode_stringToEnum.
          stmt.bindString(14, __Mode_enumToString(value.mode));
        }
        if (value.param1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.param1);
        }
        if (value.param2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.param2);
        }
        if (value.param3 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.param3);
        }
        if (value.params == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.params);
        }
        // Bound to the same uid as position 1, so the SET never moves the row to another key.
        stmt.bindLong(19, value.uid);
      }
    };
    // Each shared statement holds fixed SQL with positional arguments; the delete methods below
    // bind those arguments for each call and then execute.
    this.__preparedStmtOfDeleteSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats the argument as a pattern: '%' matches any run of characters, '_' matches
        // one character, and by default SQLite ignores ASCII case, so the pattern "abc" also
        // deletes "ABC". A NULL argument makes the condition NULL for every row, so nothing is
        // deleted.
        final String _query = "Delete from SmsNotification where sourceId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEntitySync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same LIKE rules as the sourceId delete, applied to entitySourceId.
        final String _query = "Delete from SmsNotification where entitySourceId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEntitySync_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both patterns must match. A NULL for either one makes the whole condition NULL, so
        // nothing is deleted.
        final String _query = "Delete from SmsNotification where sourceId LIKE ? AND entitySourceId LIKE ?";
        return _query;
      }
    };
  }

  // Nothing runs until the Completable is subscribed, and each subscription repeats the insert on
  // the subscribing thread or on the one given with subscribeOn. Errors reach onError after the
  // rollback.
  @Override
  public Completable insert(final SmsNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Puts the insert inside a transaction that commits only if it is marked successful before
        // it ends.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSmsNotification.insert(notification);
          // Marking success before the finally block is what lets endTransaction commit. An
          // exception from the adapter skips this line, so the work is rolled back.
          __db.setTransactionSuccessful();
          // A Callable<Void> can only return null, and the Completable ignores the value anyway.
          return null;
        } finally {
          // Runs on failure as well, so the transaction is never left open.
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking counterpart of insert: it runs at once on the calling thread and throws instead of
  // signalling onError.
  @Override
  public void insertSync(final SmsNotification notification) {
    // Room's guard throws if this blocking call is made while a suspending transaction is in
    // progress. The Completable variants do not call it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmsNotification.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred like insert; if no row has the object's uid, it still completes normally with nothing
  // removed.
  @Override
  public Completable delete(final SmsNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows it removed, and that count is dropped here.
          __deletionAdapterOfSmsNotification.handle(notification);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking counterpart of delete, with the same guard, transaction and rollback on failure as
  // insertSync.
  @Override
  public void deleteSync(final SmsNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A uid that matches no row removes nothing and raises nothing.
      __deletionAdapterOfSmsNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deferred full-row rewrite by uid. A constraint clash under OR ABORT reaches onError after the
  // rollback.
  @Override
  public Completable update(final SmsNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSmsNotification.handle(notification);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking counterpart of update; an OR ABORT failure is thrown to the caller after the
  // rollback.
  @Override
  public void updateSync(final SmsNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose uid matches no row leaves the table unchanged without any error.
      __updateAdapterOfSmsNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row whose sourceId matches the pattern, not just one. For example, "%" matches
  // every non-NULL sourceId and so clears all of those rows, while a NULL sourceId deletes
  // nothing.
  @Override
  public void deleteSync(final String sourceId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, which must go back through release in the
    // finally block so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSync.acquire();
    // The argument is bound before the transaction opens, since binding does not touch the table.
    int _argIndex = 1;
    if (sourceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceId);
    }
    // The delete and its commit both happen inside this transaction.
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, and on failure too, so the shared statement is never left
      // checked out.
      __preparedStmtOfDeleteSync.release(_stmt);
    }
  }

  // Deletes every row whose entitySourceId matches the pattern, following the same LIKE and NULL
  // rules as deleteSync(String).
  @Override
  public void deleteByEntitySync(final String entitySourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEntitySync.acquire();
    int _argIndex = 1;
    // A null argument binds NULL, which matches no row, so the call deletes nothing.
    if (entitySourceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, entitySourceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns this method's own shared statement, not the one used by deleteSync.
      __preparedStmtOfDeleteByEntitySync.release(_stmt);
    }
  }

  // Deletes only rows that match both patterns. For example, ("a", "%") removes rows with sourceId
  // "a" and any non-NULL entitySourceId.
  @Override
  public void deleteByEntitySync(final String sourceId, final String entitySourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEntitySync_1.acquire();
    int _argIndex = 1;
    if (sourceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sourceId);
    }
    // The second placeholder takes entitySourceId, following the order of the WHERE clause.
    _argIndex = 2;
    if (entitySourceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, entitySourceId);
    }
    __db.beginTransaction();
    try {
      // Runs inside the transaction, so a failure partway through leaves no rows removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Gives back the two-argument statement so the next two-argument call can reuse it.
      __preparedStmtOfDeleteByEntitySync_1.release(_stmt);
    }
  }

  // The id is bound now, when the method is called, but the query runs only when the Single is
  // subscribed. The Single emits the one matching row or fails with EmptyResultSetException,
  // unlike getByIdSync, which returns null.
  @Override
  public Single<SmsNotification> getById(final int id) {
    final String _sql = "Select * from SmsNotification where uid = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. It keeps this id
    // for every subscription and returns to the pool only when the Callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // createSingle runs the Callable again on each subscription. The Single does not watch the
    // table, so later changes are not emitted.
    return RxRoom.createSingle(new Callable<SmsNotification>() {
      @Override
      public SmsNotification call() throws Exception {
        // false skips copying the cursor into memory and null means no cancellation signal. The
        // query runs outside any transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query. A missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
          final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
          final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
          final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
          final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
          final SmsNotification _result;
          // Only the first row, if there is one, is mapped; uid is treated as unique here.
          if (_cursor.moveToFirst()) {
            _result = new SmsNotification();
            _result.uid = _cursor.getInt(_cursorIndexOfUid);
            if (_cursor.isNull(_cursorIndexOfSourceId)) {
              _result.sourceId = null;
            } else {
              _result.sourceId = _cursor.getString(_cursorIndexOfSourceId);
            }
            if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
              _result.entitySourceId = null;
            } else {
              _result.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _result.groupId = null;
            } else {
              _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.name = null;
            } else {
              _result.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _result.phone = null;
            } else {
              _result.phone = _cursor.getString(_cursorIndexOfPhone);
            }
            // The date is read into a nullable Long, so Converters.fromTimestamp gets null for a
            // NULL column rather than 0.
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _result.date = Converters.fromTimestamp(_tmp);
            // time comes back as a float, matching the float precision noted at the insert.
            _result.time = _cursor.getFloat(_cursorIndexOfTime);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _result.text = null;
            } else {
              _result.text = _cursor.getString(_cursorIndexOfText);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            // Any nonzero stored value maps to true: 1 gives true and 0 gives false.
            _result.sent = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
            _result.used = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            _result.visible = _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _result.error = null;
            } else {
              _result.error = _cursor.getString(_cursorIndexOfError);
            }
            // No isNull check is needed because __Mode_stringToEnum already returns null for a
            // NULL column. An unrecognised string throws and fails the whole Single.
            _result.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
            if (_cursor.isNull(_cursorIndexOfParam1)) {
              _result.param1 = null;
            } else {
              _result.param1 = _cursor.getString(_cursorIndexOfParam1);
            }
            if (_cursor.isNull(_cursorIndexOfParam2)) {
              _result.param2 = null;
            } else {
              _result.param2 = _cursor.getString(_cursorIndexOfParam2);
            }
            if (_cursor.isNull(_cursorIndexOfParam3)) {
              _result.param3 = null;
            } else {
              _result.param3 = _cursor.getString(_cursorIndexOfParam3);
            }
            if (_cursor.isNull(_cursorIndexOfParams)) {
              _result.params = null;
            } else {
              _result.params = _cursor.getString(_cursorIndexOfParams);
            }
          } else {
            _result = null;
          }
          // An empty result becomes the Single's onError, with the SQL text in the message.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed whether the row mapped or an exception was thrown.
          _cursor.close();
        }
      }

      // The pooled statement is returned only when this Callable is garbage collected, because any
      // later subscription may still need it bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the whole table as a list when subscribed, and again each time Room reports a write to
  // SmsNotification, including writes made through this class.
  @Override
  public Flowable<List<SmsNotification>> getAll() {
    final String _sql = "Select * from SmsNotification";
    // A query with no arguments, so nothing is bound before the Flowable is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's change tracker watches the tables named in this array and triggers a new query when
    // one of them changes. false runs the query outside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"SmsNotification"}, new Callable<List<SmsNotification>>() {
      @Override
      public List<SmsNotification> call() throws Exception {
        // Each call builds a new list of new objects, so a list already emitted never changes
        // under a subscriber.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
          final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
          final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
          final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
          final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
          // Capacity is set to the row count. An empty table yields an empty list, never null.
          final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
          // The cursor starts before the first row, so this loop visits each row once, the first
          // included.
          while (_cursor.moveToNext()) {
            final SmsNotification _item;
            _item = new SmsNotification();
            _item.uid = _cursor.getInt(_cursorIndexOfUid);
            if (_cursor.isNull(_cursorIndexOfSourceId)) {
              _item.sourceId = null;
            } else {
              _item.sourceId = _cursor.getString(_cursorIndexOfSourceId);
            }
            if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
              _item.entitySourceId = null;
            } else {
              _item.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _item.groupId = null;
            } else {
              _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _item.phone = null;
            } else {
              _item.phone = _cursor.getString(_cursorIndexOfPhone);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _item.date = Converters.fromTimestamp(_tmp);
            // time is read as a float, the same as in every other reader.
            _item.time = _cursor.getFloat(_cursorIndexOfTime);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _item.text = null;
            } else {
              _item.text = _cursor.getString(_cursorIndexOfText);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _item.sent = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
            _item.used = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            _item.visible = _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _item.error = null;
            } else {
              _item.error = _cursor.getString(_cursorIndexOfError);
            }
            // Mode goes through the same exact-match helper. A single row with an unknown mode
            // string makes this emission fail with an error instead of a list.
            _item.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
            if (_cursor.isNull(_cursorIndexOfParam1)) {
              _item.param1 = null;
            } else {
              _item.param1 = _cursor.getString(_cursorIndexOfParam1);
            }
            if (_cursor.isNull(_cursorIndexOfParam2)) {
              _item.param2 = null;
            } else {
              _item.param2 = _cursor.getString(_cursorIndexOfParam2);
            }
            if (_cursor.isNull(_cursorIndexOfParam3)) {
              _item.param3 = null;
            } else {
              _item.param3 = _cursor.getString(_cursorIndexOfParam3);
            }
            if (_cursor.isNull(_cursorIndexOfParams)) {
              _item.params = null;
            } else {
              _item.params = _cursor.getString(_cursorIndexOfParams);
            }
            // Rows are added in cursor order; with no ORDER BY in this query, that order is
            // whatever SQLite returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled statement only when the Callable is collected, since every re-query
      // reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists rows whose stored date timestamp is at least time, newest date first and, for equal
  // dates, larger time value first. Rows with a NULL date are left out.
  @Override
  public Flowable<List<SmsNotification>> getAllAfterTime(final long time) {
    // time is compared with the stored Long directly, so it must be in the same units that
    // Converters.dateToTimestamp produces. With rows dated 100 and 200, a threshold of 150 lists
    // only the 200 row, and a threshold of 100 lists both, with 200 first.
    final String _sql = "Select * from SmsNotification where date >= ? ORDER BY date DESC, time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here, so every later emission filters with this same threshold.
    _statement.bindLong(_argIndex, time);
    // The Flowable runs the query again on each write to SmsNotification, so a new row at or after
    // the threshold appears in the next emitted list.
    return RxRoom.createFlowable(__db, false, new String[]{"SmsNotification"}, new Callable<List<SmsNotification>>() {
      @Override
      public List<SmsNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
          final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
          final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
          final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
          final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
          // The ORDER BY has already sorted the rows, so the list keeps the cursor's order.
          final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SmsNotification _item;
            _item = new SmsNotification();
            _item.uid = _cursor.getInt(_cursorIndexOfUid);
            if (_cursor.isNull(_cursorIndexOfSourceId)) {
              _item.sourceId = null;
            } else {
              _item.sourceId = _cursor.getString(_cursorIndexOfSourceId);
            }
            if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
              _item.entitySourceId = null;
            } else {
              _item.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _item.groupId = null;
            } else {
              _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _item.phone = null;
            } else {
              _item.phone = _cursor.getString(_cursorIndexOfPhone);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _item.date = Converters.fromTimestamp(_tmp);
            _item.time = _cursor.getFloat(_cursorIndexOfTime);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _item.text = null;
            } else {
              _item.text = _cursor.getString(_cursorIndexOfText);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _item.sent = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
            _item.used = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            _item.visible = _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _item.error = null;
            } else {
              _item.error = _cursor.getString(_cursorIndexOfError);
            }
            _item.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
            if (_cursor.isNull(_cursorIndexOfParam1)) {
              _item.param1 = null;
            } else {
              _item.param1 = _cursor.getString(_cursorIndexOfParam1);
            }
            if (_cursor.isNull(_cursorIndexOfParam2)) {
              _item.param2 = null;
            } else {
              _item.param2 = _cursor.getString(_cursorIndexOfParam2);
            }
            if (_cursor.isNull(_cursorIndexOfParam3)) {
              _item.param3 = null;
            } else {
              _item.param3 = _cursor.getString(_cursorIndexOfParam3);
            }
            if (_cursor.isNull(_cursorIndexOfParams)) {
              _item.params = null;
            } else {
              _item.params = _cursor.getString(_cursorIndexOfParams);
            }
            // Adding in cursor order keeps the date-descending, then time-descending order from
            // the SQL.
            _result.add(_item);
          }
          return _result;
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

  // Same as getAllAfterTime, but rows whose visible flag was stored as 0 are dropped.
  @Override
  public Flowable<List<SmsNotification>> getAllAfterTimeVisible(final long time) {
    // visible != 0 matches any nonzero flag, the same rule the readers use. A row stored with
    // visible 1 appears and one stored with 0 does not.
    final String _sql = "Select * from SmsNotification where date >= ? AND visible != 0 ORDER BY date DESC, time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, so every emission uses the same threshold.
    _statement.bindLong(_argIndex, time);
    return RxRoom.createFlowable(__db, false, new String[]{"SmsNotification"}, new Callable<List<SmsNotification>>() {
      @Override
      public List<SmsNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
          final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
          final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
          final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
          final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
          final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
          final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SmsNotification _item;
            _item = new SmsNotification();
            _item.uid = _cursor.getInt(_cursorIndexOfUid);
            if (_cursor.isNull(_cursorIndexOfSourceId)) {
              _item.sourceId = null;
            } else {
              _item.sourceId = _cursor.getString(_cursorIndexOfSourceId);
            }
            if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
              _item.entitySourceId = null;
            } else {
              _item.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _item.groupId = null;
            } else {
              _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _item.phone = null;
            } else {
              _item.phone = _cursor.getString(_cursorIndexOfPhone);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _item.date = Converters.fromTimestamp(_tmp);
            _item.time = _cursor.getFloat(_cursorIndexOfTime);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _item.text = null;
            } else {
              _item.text = _cursor.getString(_cursorIndexOfText);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
            _item.sent = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
            _item.used = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            // Every row that reaches this point passed visible != 0, so this reads true.
            _item.visible = _tmp_3 != 0;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _item.error = null;
            } else {
              _item.error = _cursor.getString(_cursorIndexOfError);
            }
            _item.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
            if (_cursor.isNull(_cursorIndexOfParam1)) {
              _item.param1 = null;
            } else {
              _item.param1 = _cursor.getString(_cursorIndexOfParam1);
            }
            if (_cursor.isNull(_cursorIndexOfParam2)) {
              _item.param2 = null;
            } else {
              _item.param2 = _cursor.getString(_cursorIndexOfParam2);
            }
            if (_cursor.isNull(_cursorIndexOfParam3)) {
              _item.param3 = null;
            } else {
              _item.param3 = _cursor.getString(_cursorIndexOfParam3);
            }
            if (_cursor.isNull(_cursorIndexOfParams)) {
              _item.params = null;
            } else {
              _item.params = _cursor.getString(_cursorIndexOfParams);
            }
            _result.add(_item);
          }
          return _result;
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

  // Blocking lookup by uid that returns null instead of throwing when no row matches.
  @Override
  public SmsNotification getByIdSync(final int id) {
    final String _sql = "Select * from SmsNotification where uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The guard runs after binding but before the query touches the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
      final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
      final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final SmsNotification _result;
      // At most one row is mapped; any further rows with this uid would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new SmsNotification();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfSourceId)) {
          _result.sourceId = null;
        } else {
          _result.sourceId = _cursor.getString(_cursorIndexOfSourceId);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
          _result.entitySourceId = null;
        } else {
          _result.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = Converters.fromTimestamp(_tmp);
        _result.time = _cursor.getFloat(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfText)) {
          _result.text = null;
        } else {
          _result.text = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _result.sent = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
        _result.used = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
        _result.visible = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _result.error = null;
        } else {
          _result.error = _cursor.getString(_cursorIndexOfError);
        }
        _result.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
        if (_cursor.isNull(_cursorIndexOfParam1)) {
          _result.param1 = null;
        } else {
          _result.param1 = _cursor.getString(_cursorIndexOfParam1);
        }
        if (_cursor.isNull(_cursorIndexOfParam2)) {
          _result.param2 = null;
        } else {
          _result.param2 = _cursor.getString(_cursorIndexOfParam2);
        }
        if (_cursor.isNull(_cursorIndexOfParam3)) {
          _result.param3 = null;
        } else {
          _result.param3 = _cursor.getString(_cursorIndexOfParam3);
        }
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _result.params = null;
        } else {
          _result.params = _cursor.getString(_cursorIndexOfParams);
        }
      } else {
        _result = null;
      }
      // null here means the uid matched nothing; callers must check for it.
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor first, then returns the pooled statement; both happen even if mapping
      // throws.
      _statement.release();
    }
  }

  // Blocking snapshot of the whole table. Later writes do not show in the returned list, unlike
  // getAll.
  @Override
  public List<SmsNotification> getAllSync() {
    final String _sql = "Select * from SmsNotification";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
      final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
      final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      // An empty table gives an empty list, never null.
      final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SmsNotification _item;
        _item = new SmsNotification();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfSourceId)) {
          _item.sourceId = null;
        } else {
          _item.sourceId = _cursor.getString(_cursorIndexOfSourceId);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
          _item.entitySourceId = null;
        } else {
          _item.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = Converters.fromTimestamp(_tmp);
        _item.time = _cursor.getFloat(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfText)) {
          _item.text = null;
        } else {
          _item.text = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _item.sent = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
        _item.used = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _item.error = null;
        } else {
          _item.error = _cursor.getString(_cursorIndexOfError);
        }
        _item.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
        if (_cursor.isNull(_cursorIndexOfParam1)) {
          _item.param1 = null;
        } else {
          _item.param1 = _cursor.getString(_cursorIndexOfParam1);
        }
        if (_cursor.isNull(_cursorIndexOfParam2)) {
          _item.param2 = null;
        } else {
          _item.param2 = _cursor.getString(_cursorIndexOfParam2);
        }
        if (_cursor.isNull(_cursorIndexOfParam3)) {
          _item.param3 = null;
        } else {
          _item.param3 = _cursor.getString(_cursorIndexOfParam3);
        }
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _item.params = null;
        } else {
          _item.params = _cursor.getString(_cursorIndexOfParams);
        }
        _result.add(_item);
      }
      // The caller gets a plain list that no longer has any link to the cursor, which is closed
      // below.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking list of rows not yet sent whose mode is auto or notification. Rows with mode manual,
  // external or NULL are skipped.
  @Override
  public List<SmsNotification> getUnsent() {
    // sent = '0' compares with a text literal, which SQLite converts for a column with numeric
    // affinity, so rows stored with sent 0 match. LIKE with no wildcards acts as an equality that
    // ignores ASCII case, so 'AUTO' would also be selected. No ORDER BY is given.
    final String _sql = "Select * from SmsNotification WHERE sent = '0' AND (mode LIKE 'auto' OR mode LIKE 'notification')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
      final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
      final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      // With no unsent rows the list is empty rather than null.
      final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SmsNotification _item;
        _item = new SmsNotification();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfSourceId)) {
          _item.sourceId = null;
        } else {
          _item.sourceId = _cursor.getString(_cursorIndexOfSourceId);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
          _item.entitySourceId = null;
        } else {
          _item.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _item.phone = null;
        } else {
          _item.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = Converters.fromTimestamp(_tmp);
        _item.time = _cursor.getFloat(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfText)) {
          _item.text = null;
        } else {
          _item.text = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        // Every returned row matched sent = '0', so this reads false.
        _item.sent = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
        _item.used = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _item.error = null;
        } else {
          _item.error = _cursor.getString(_cursorIndexOfError);
        }
        // Only Mode.auto or Mode.notification can come out here: the query filters on those names
        // and the helper throws on anything else, such as "AUTO".
        _item.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
        if (_cursor.isNull(_cursorIndexOfParam1)) {
          _item.param1 = null;
        } else {
          _item.param1 = _cursor.getString(_cursorIndexOfParam1);
        }
        if (_cursor.isNull(_cursorIndexOfParam2)) {
          _item.param2 = null;
        } else {
          _item.param2 = _cursor.getString(_cursorIndexOfParam2);
        }
        if (_cursor.isNull(_cursorIndexOfParam3)) {
          _item.param3 = null;
        } else {
          _item.param3 = _cursor.getString(_cursorIndexOfParam3);
        }
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _item.params = null;
        } else {
          _item.params = _cursor.getString(_cursorIndexOfParams);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup by sourceId pattern. When several rows match, only the first returned is
  // mapped, and with no ORDER BY SQLite decides which row that is. A null argument or no match
  // gives null.
  @Override
  public SmsNotification getBySourceIdSync(final String sourceId) {
    final String _sql = "Select * from SmsNotification where sourceId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sourceId binds NULL, and LIKE NULL matches no row, so the method returns null.
    if (sourceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sourceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
      final int _cursorIndexOfEntitySourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "entitySourceId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "used");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfParam1 = CursorUtil.getColumnIndexOrThrow(_cursor, "param1");
      final int _cursorIndexOfParam2 = CursorUtil.getColumnIndexOrThrow(_cursor, "param2");
      final int _cursorIndexOfParam3 = CursorUtil.getColumnIndexOrThrow(_cursor, "param3");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final SmsNotification _result;
      // For example, the pattern "a%" matching rows "ab" and "ac" yields only one of them.
      if (_cursor.moveToFirst()) {
        _result = new SmsNotification();
        _result.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfSourceId)) {
          _result.sourceId = null;
        } else {
          _result.sourceId = _cursor.getString(_cursorIndexOfSourceId);
        }
        if (_cursor.isNull(_cursorIndexOfEntitySourceId)) {
          _result.entitySourceId = null;
        } else {
          _result.entitySourceId = _cursor.getString(_cursorIndexOfEntitySourceId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _result.phone = null;
        } else {
          _result.phone = _cursor.getString(_cursorIndexOfPhone);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.date = Converters.fromTimestamp(_tmp);
        _result.time = _cursor.getFloat(_cursorIndexOfTime);
        if (_cursor.isNull(_cursorIndexOfText)) {
          _result.text = null;
        } else {
          _result.text = _cursor.getString(_cursorIndexOfText);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _result.sent = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUsed);
        _result.used = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
        _result.visible = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfError)) {
          _result.error = null;
        } else {
          _result.error = _cursor.getString(_cursorIndexOfError);
        }
        _result.mode = __Mode_stringToEnum(_cursor.getString(_cursorIndexOfMode));
        if (_cursor.isNull(_cursorIndexOfParam1)) {
          _result.param1 = null;
        } else {
          _result.param1 = _cursor.getString(_cursorIndexOfParam1);
        }
        if (_cursor.isNull(_cursorIndexOfParam2)) {
          _result.param2 = null;
        } else {
          _result.param2 = _cursor.getString(_cursorIndexOfParam2);
        }
        if (_cursor.isNull(_cursorIndexOfParam3)) {
          _result.param3 = null;
        } else {
          _result.param3 = _cursor.getString(_cursorIndexOfParam3);
        }
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _result.params = null;
        } else {
          _result.params = _cursor.getString(_cursorIndexOfParams);
        }
      } else {
        _result = null;
      }
      // null when nothing matched the pattern.
      return _result;
    } finally {
      _cursor.close();
      // Returned to the pool on every path, unlike the Rx readers, which release theirs only when
      // finalized.
      _statement.release();
    }
  }

  // Returns no classes, since Converters is called here only through static methods and is never
  // supplied as an instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each Mode constant to the exact string stored in the mode column. These strings must stay
  // in step with __Mode_stringToEnum and with the literals in getUnsent's query.
  private String __Mode_enumToString(final Mode _value) {
    // Checked first, because a switch on a null enum throws NullPointerException.
    if (_value == null) {
      return null;
    } switch (_value) {
      case auto: return "auto";
      case notification: return "notification";
      case manual: return "manual";
      case external: return "external";
      // Reached only by a Mode constant not listed above; the write then fails instead of storing
      // a string the readers could not map back.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Reverses __Mode_enumToString with exact, case-sensitive matching, so "Auto" throws even though
  // the LIKE in getUnsent treats it as auto.
  private Mode __Mode_stringToEnum(final String _value) {
    // A NULL mode column reads as null here, which is why the readers call this without an isNull
    // check; a switch on a null String would throw.
    if (_value == null) {
      return null;
    } else switch (_value) {
      case "auto": return Mode.auto;
      case "notification": return Mode.notification;
      case "manual": return Mode.manual;
      case "external": return Mode.external;
      // An unknown stored string fails the whole read that reached it, not just that one row.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
