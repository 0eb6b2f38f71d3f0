/*
 * Blocking Room-style access to the DispatchGroup table, plus reads of the SmsNotification rows
 * that share a group id. Each write runs in its own transaction; reads map cursor rows by column
 * name, converting the date through Converters and the mode enum through its name. Every method
 * checks that it is not inside a suspending transaction before touching the database, and each
 * acquired query statement is released in a finally block.
 */
package ru.dalvetix.smsautomator.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;
import ru.dalvetix.smsscheduling.model.SmsNotification.Mode;
import ru.dalvetix.smsscheduling.model.converter.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchGroupDao_Impl implements DispatchGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DispatchGroup> __insertionAdapterOfDispatchGroup;

  private final EntityDeletionOrUpdateAdapter<DispatchGroup> __updateAdapterOfDispatchGroup;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public DispatchGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDispatchGroup = new EntityInsertionAdapter<DispatchGroup>(__db) {
      @Override
      public String createQuery() {
        // Conflict handling is ABORT: an insert whose key already exists throws and the
        // transaction rolls back; a uid of 0 becomes NULL so the database picks the key.
        return "INSERT OR ABORT INTO `DispatchGroup` (`uid`,`groupId`,`sourceId`,`name`,`date`,`time`,`sent`,`mode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DispatchGroup value) {
        __bindDispatchGroup(stmt, value);
      }
    };
    this.__updateAdapterOfDispatchGroup = new EntityDeletionOrUpdateAdapter<DispatchGroup>(__db) {
      @Override
      public String createQuery() {
        // Eight SET placeholders and then the WHERE one; the group's uid fills both position 1 and
        // position 9.
        return "UPDATE OR ABORT `DispatchGroup` SET `uid` = ?,`groupId` = ?,`sourceId` = ?,`name` = ?,`date` = ?,`time` = ?,`sent` = ?,`mode` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DispatchGroup value) {
        __bindDispatchGroup(stmt, value);
        stmt.bindLong(9, value.uid);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every group with that groupId; the group's SmsNotification rows are not touched
        // by this statement.
        final String _query = "DELETE FROM DispatchGroup WHERE groupId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DispatchGroup dispatchGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, for instance on an ABORT conflict, setTransactionSuccessful is skipped
      // and the transaction rolls back.
      __insertionAdapterOfDispatchGroup.insert(dispatchGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DispatchGroup dispatchGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by uid; a uid without a row updates nothing and raises no error.
      __updateAdapterOfDispatchGroup.handle(dispatchGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // A null groupId binds NULL, which equals no row, so nothing is deleted.
    __bindString(_stmt, 1, groupId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on success or failure, so the shared statement can be
      // acquired again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public DispatchGroup getByGroupId(final String groupId) {
    final String _sql = "SELECT * FROM DispatchGroup WHERE groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DispatchGroup _result;
      // Only the first row is read; with several groups under one groupId the rest are ignored,
      // and with none the result is null.
      if (_cursor.moveToFirst()) {
        _result = new DispatchGroup();
        _result.uid = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "uid"));
        _result.groupId = __getString(_cursor, "groupId");
        _result.sourceId = __getString(_cursor, "sourceId");
        _result.name = __getString(_cursor, "name");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        // isNull is checked first so that a NULL column reaches Converters.fromTimestamp as null
        // rather than as a number.
        _result.date = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate));
        // time is written with bindDouble and read back with getFloat.
        _result.time = _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "time"));
        _result.sent = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sent")) != 0;
        // The stored enum name is turned back with Mode.valueOf, which throws
        // IllegalArgumentException for text that names no constant.
        _result.mode = __Mode_stringToEnum(__getString(_cursor, "mode"));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SmsNotification> getGroupNotifications(final String groupId) {
    // Same query as getGroupNotificationsSource; both go through __querySmsNotificationsOfGroup.
    return __querySmsNotificationsOfGroup(groupId);
  }

  /**
   * InterfaceService.getSmsWithGroup hands it a group id, so it reads that group's SMS.
   */
  @Override
  public List<SmsNotification> getGroupNotificationsSource(final String groupId) {
    return __querySmsNotificationsOfGroup(groupId);
  }

  // Reads all SmsNotification rows of one group, in no fixed order, into a list that is empty when
  // the group has none; a null groupId matches nothing.
  private List<SmsNotification> __querySmsNotificationsOfGroup(final String groupId) {
    final String _sql = "SELECT * FROM SmsNotification WHERE groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SmsNotification> _result = new ArrayList<SmsNotification>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SmsNotification _item = new SmsNotification();
        _item.uid = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "uid"));
        _item.sourceId = __getString(_cursor, "sourceId");
        _item.entitySourceId = __getString(_cursor, "entitySourceId");
        _item.groupId = __getString(_cursor, "groupId");
        _item.name = __getString(_cursor, "name");
        _item.phone = __getString(_cursor, "phone");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        _item.date = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate));
        _item.time = _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "time"));
        _item.text = __getString(_cursor, "text");
        _item.sent = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sent")) != 0;
        // sent, used and visible are stored as 0/1 integers; any non-zero value reads as true.
        _item.used = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "used")) != 0;
        _item.visible = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "visible")) != 0;
        _item.error = __getString(_cursor, "error");
        // Same enum-name mapping as for groups: NULL gives null, and unknown text throws.
        _item.mode = __Mode_stringToEnum(__getString(_cursor, "mode"));
        _item.param1 = __getString(_cursor, "param1");
        _item.param2 = __getString(_cursor, "param2");
        _item.param3 = __getString(_cursor, "param3");
        _item.params = __getString(_cursor, "params");
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private void __bindDispatchGroup(SupportSQLiteStatement stmt, DispatchGroup value) {
    stmt.bindLong(1, value.uid);
    __bindString(stmt, 2, value.groupId);
    __bindString(stmt, 3, value.sourceId);
    __bindString(stmt, 4, value.name);
    // Converters.dateToTimestamp may return null, which is bound as SQL NULL instead of being
    // unboxed into bindLong.
    final Long _tmp = Converters.dateToTimestamp(value.date);
    if (_tmp == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, _tmp);
    }
    stmt.bindDouble(6, value.time);
    stmt.bindLong(7, value.sent ? 1 : 0);
    // The enum is stored by name(), so renaming a Mode constant leaves existing rows that valueOf
    // can no longer read.
    __bindString(stmt, 8, value.mode == null ? null : value.mode.name());
  }

  private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static String __getString(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(_index) ? null : cursor.getString(_index);
  }

  private Mode __Mode_stringToEnum(final String _value) {
    return _value == null ? null : Mode.valueOf(_value);
  }
}
