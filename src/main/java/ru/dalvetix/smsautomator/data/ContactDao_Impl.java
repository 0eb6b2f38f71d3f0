/*
 * Room-style data access for the ContactData table, offering each write and read both as a
 * blocking call and as an RxJava Completable, Single or Flowable. Inserts and updates go through
 * statement adapters whose SQL differs only in conflict handling: the Rx writes ignore conflicts,
 * the blocking ones replace. Each write runs inside its own transaction through __insert, __handle
 * or the prepared delete, and every read goes through __queryList, which maps each cursor row to a
 * ContactData by column name. Blocking reads release their query statement at once, while reactive
 * ones keep it for re-runs and release it when the callable is finalized.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.dalvetix.smsscheduling.model.ContactData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  // Column list shared by both inserts; its order fixes the bind positions 1 to 10 that
  // __bindContactData fills.
  private static final String __COLUMNS = "`uid`,`phone`,`name`,`firstName`,`lastName`,`ownerId`,`sourceId`,`avatarLarge`,`avatarSmall`,`active`";

  // Ten SET placeholders followed by the WHERE placeholder, so an update binds the row at
  // positions 1 to 10 and the uid again at 11; for uid 7, both position 1 and position 11 receive
  // 7.
  private static final String __SET_COLUMNS = "`uid` = ?,`phone` = ?,`name` = ?,`firstName` = ?,`lastName` = ?,`ownerId` = ?,`sourceId` = ?,`avatarLarge` = ?,`avatarSmall` = ?,`active` = ? WHERE `uid` = ?";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContactData> __insertionAdapterOfContactData;

  private final EntityInsertionAdapter<ContactData> __insertionAdapterOfContactData_1;

  private final EntityDeletionOrUpdateAdapter<ContactData> __deletionAdapterOfContactData;

  private final EntityDeletionOrUpdateAdapter<ContactData> __updateAdapterOfContactData;

  private final EntityDeletionOrUpdateAdapter<ContactData> __updateAdapterOfContactData_1;

  // One reusable delete-by-sourceId statement; each use must acquire it and release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSync;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactData = new EntityInsertionAdapter<ContactData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so a contact that was never saved gets a key chosen
        // by the database; OR IGNORE skips a row whose key already exists without raising an
        // error.
        return "INSERT OR IGNORE INTO `ContactData` (" + __COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        __bindContactData(stmt, value);
      }
    };
    this.__insertionAdapterOfContactData_1 = new EntityInsertionAdapter<ContactData>(__db) {
      @Override
      public String createQuery() {
        // Same insert, but OR REPLACE deletes any row that clashes on a key and writes this one in
        // its place.
        return "INSERT OR REPLACE INTO `ContactData` (" + __COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        __bindContactData(stmt, value);
      }
    };
    this.__deletionAdapterOfContactData = new EntityDeletionOrUpdateAdapter<ContactData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ContactData` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        // Deletion matches on uid alone; the other fields of the passed contact are not checked.
        stmt.bindLong(1, value.uid);
      }
    };
    this.__updateAdapterOfContactData = new EntityDeletionOrUpdateAdapter<ContactData>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves the row unchanged when the new values would break a uniqueness rule.
        return "UPDATE OR IGNORE `ContactData` SET " + __SET_COLUMNS;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        __bindContactData(stmt, value);
        stmt.bindLong(11, value.uid);
      }
    };
    this.__updateAdapterOfContactData_1 = new EntityDeletionOrUpdateAdapter<ContactData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE instead removes the rows that the new values clash with and then applies the
        // update.
        return "UPDATE OR REPLACE `ContactData` SET " + __SET_COLUMNS;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactData value) {
        __bindContactData(stmt, value);
        stmt.bindLong(11, value.uid);
      }
    };
    this.__preparedStmtOfDeleteSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every contact with that sourceId, so one call can delete several rows or none.
        final String _query = "delete from ContactData where  sourceId = ?";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final ContactData contact) {
    // Nothing runs until the Completable is subscribed; the work then happens on the subscribing
    // thread unless subscribeOn moves it, and a failure reaches onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __insert(__insertionAdapterOfContactData, contact);
        return null;
      }
    });
  }

  @Override
  public void insertSync(final ContactData contact) {
    // Blocking variant: it uses the replacing adapter, so re-inserting a known uid overwrites the
    // row instead of being skipped.
    __db.assertNotSuspendingTransaction();
    __insert(__insertionAdapterOfContactData_1, contact);
  }

  // Wraps the single insert in a transaction; if insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back.
  private void __insert(EntityInsertionAdapter<ContactData> adapter, ContactData contact) {
    __db.beginTransaction();
    try {
      adapter.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable update(final ContactData contact) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __handle(__updateAdapterOfContactData, contact);
        return null;
      }
    });
  }

  @Override
  public void updateSync(final ContactData contact) {
    __db.assertNotSuspendingTransaction();
    // Uses the replacing update, unlike update(), which ignores conflicts.
    __handle(__updateAdapterOfContactData_1, contact);
  }

  @Override
  public Completable delete(final ContactData contact) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __handle(__deletionAdapterOfContactData, contact);
        return null;
      }
    });
  }

  @Override
  public void deleteSync(final ContactData contact) {
    __db.assertNotSuspendingTransaction();
    // Same deletion adapter as the reactive delete, so both remove the row with the contact's uid.
    __handle(__deletionAdapterOfContactData, contact);
  }

  // Runs an update or delete adapter in its own transaction; handle matches the row by uid, and a
  // uid with no row changes nothing without an error.
  private void __handle(EntityDeletionOrUpdateAdapter<ContactData> adapter, ContactData contact) {
    __db.beginTransaction();
    try {
      adapter.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSync(final String sourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSync.acquire();
    // A null sourceId binds NULL, and since = never matches NULL in SQL, no row is deleted.
    __bindString(_stmt, 1, sourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool only after the transaction has ended, even when
      // the delete failed.
      __preparedStmtOfDeleteSync.release(_stmt);
    }
  }

  @Override
  public Flowable<List<ContactData>> getAll() {
    // The statement outlives a single query: the Flowable re-runs the callable whenever
    // ContactData changes, so it is released only when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData", 0);
    return RxRoom.createFlowable(__db, false, new String[]{"ContactData"}, new Callable<List<ContactData>>() {
      @Override
      public List<ContactData> call() throws Exception {
        // release is false here because later emissions reuse the same bound statement.
        return __queryList(_statement, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<ContactData> getAllSync() {
    __db.assertNotSuspendingTransaction();
    // The query is acquired and released within this call, so nothing is held after it returns.
    return __queryList(RoomSQLiteQuery.acquire("select * from ContactData", 0), true);
  }

  @Override
  public Single<ContactData> getById(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData where  uid = ?", 1);
    _statement.bindLong(1, id);
    // Unlike getByIdSync, which returns null, the Single fails with EmptyResultSetException when
    // no contact has that uid.
    return __createSingle(_statement);
  }

  @Override
  public ContactData getByIdSync(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData where  uid = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    return __queryFirst(_statement, true);
  }

  @Override
  public Single<ContactData> getBySourceId(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData where  sourceId = ?", 1);
    _statement.bindLong(1, id);
    return __createSingle(_statement);
  }

  @Override
  public ContactData getBySourceIdSync(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData where  sourceId = ?", 1);
    // A null id binds NULL, which matches no row, so the result is null.
    __bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    return __queryFirst(_statement, true);
  }

  @Override
  public Single<List<ContactData>> getByPhone(final String phone) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from ContactData where  phone = ?", 1);
    __bindString(_statement, 1, phone);
    // No match emits an empty list rather than an error, unlike the single-contact queries.
    return RxRoom.createSingle(new Callable<List<ContactData>>() {
      @Override
      public List<ContactData> call() throws Exception {
        return __queryList(_statement, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Shared by getById and getBySourceId: each subscription runs the query again, turns an empty
  // result into EmptyResultSetException naming the SQL, and keeps the statement until finalize.
  private Single<ContactData> __createSingle(final RoomSQLiteQuery _statement) {
    return RxRoom.createSingle(new Callable<ContactData>() {
      @Override
      public ContactData call() throws Exception {
        final ContactData _result = __queryFirst(_statement, false);
        if (_result == null) {
          throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
        }
        return _result;
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every matching row and keeps the first; with duplicates on a non-key column such as
  // sourceId, no ORDER BY fixes which row comes first.
  private ContactData __queryFirst(final RoomSQLiteQuery _statement, final boolean release) {
    final List<ContactData> _list = __queryList(_statement, release);
    return _list.isEmpty() ? null : _list.get(0);
  }

  // Maps each row through column-name lookups, so a missing column makes getColumnIndexOrThrow
  // throw; the cursor is closed in every case, and the statement is released only when release is
  // true.
  private List<ContactData> __queryList(final RoomSQLiteQuery _statement, final boolean release) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count up front; zero rows yield an empty list, never null.
      final List<ContactData> _result = new ArrayList<ContactData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContactData _item = new ContactData();
        _item.uid = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "uid"));
        _item.phone = __getString(_cursor, "phone");
        _item.name = __getString(_cursor, "name");
        _item.firstName = __getString(_cursor, "firstName");
        _item.lastName = __getString(_cursor, "lastName");
        _item.ownerId = __getString(_cursor, "ownerId");
        _item.sourceId = __getString(_cursor, "sourceId");
        _item.avatarLarge = __getString(_cursor, "avatarLarge");
        _item.avatarSmall = __getString(_cursor, "avatarSmall");
        // active is stored as 0 or 1; any non-zero value reads back as true.
        _item.active = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "active")) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (release) {
        _statement.release();
      }
    }
  }

  private static void __bindContactData(SupportSQLiteStatement stmt, ContactData value) {
    stmt.bindLong(1, value.uid);
    __bindString(stmt, 2, value.phone);
    __bindString(stmt, 3, value.name);
    __bindString(stmt, 4, value.firstName);
    __bindString(stmt, 5, value.lastName);
    __bindString(stmt, 6, value.ownerId);
    __bindString(stmt, 7, value.sourceId);
    __bindString(stmt, 8, value.avatarLarge);
    __bindString(stmt, 9, value.avatarSmall);
    // Booleans are written as integers: true binds 1, false binds 0.
    stmt.bindLong(10, value.active ? 1 : 0);
  }

  // Maps a null field to SQL NULL instead of passing null to bindString.
  private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static String __getString(Cursor cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // A NULL column reads back as null rather than as a string.
    return cursor.isNull(_index) ? null : cursor.getString(_index);
  }
}
