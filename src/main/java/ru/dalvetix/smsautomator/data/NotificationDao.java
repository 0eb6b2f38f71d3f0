/*
 * Declares the queries Room implements for the SmsNotification table, each as a blocking call or
 * as an RxJava Completable, Single or Flowable. Inserts replace a row whose key already exists.
 */
package ru.dalvetix.smsautomator.data;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import ru.dalvetix.smsscheduling.model.SmsNotification;

@Dao
public interface NotificationDao {

  @Insert(onConflict = REPLACE)
  Completable insert(SmsNotification notification);

  @Insert(onConflict = REPLACE)
  void insertSync(SmsNotification notification);

  @Delete
  Completable delete(SmsNotification notification);

  @Delete
  void deleteSync(SmsNotification notification);

  @Update
  Completable update(SmsNotification notification);

  @Update
  void updateSync(SmsNotification notification);

  /**
   * LIKE turns the argument into a pattern: % and _ act as wildcards and SQLite ignores ASCII
   * case, so this can delete more rows than an exact match would.
   */
  @Query("Delete from SmsNotification where sourceId LIKE :sourceId")
  void deleteSync(String sourceId);

  @Query("Delete from SmsNotification where entitySourceId LIKE :entitySourceId")
  void deleteByEntitySync(String entitySourceId);

  @Query("Delete from SmsNotification where sourceId LIKE :sourceId AND entitySourceId LIKE :entitySourceId")
  void deleteByEntitySync(String sourceId, String entitySourceId);

  @Query("Select * from SmsNotification where uid = :id")
  Single<SmsNotification> getById(int id);

  @Query("Select * from SmsNotification")
  Flowable<List<SmsNotification>> getAll();

  /**
   * Rows whose date is at or after the given value, newest date first and, within one date,
   * highest time first; the Flowable emits again whenever the table changes.
   */
  @Query("Select * from SmsNotification where date >= :time ORDER BY date DESC, time DESC")
  Flowable<List<SmsNotification>> getAllAfterTime(long time);

  @Query("Select * from SmsNotification where date >= :time AND visible != 0 ORDER BY date DESC, time DESC")
  Flowable<List<SmsNotification>> getAllAfterTimeVisible(long time);

  @Query("Select * from SmsNotification where uid = :id")
  SmsNotification getByIdSync(int id);

  @Query("Select * from SmsNotification")
  List<SmsNotification> getAllSync();

  /**
   * Unsent rows in auto or notification mode; LIKE compares case-insensitively, so a mode stored
   * as an upper-case enum name still matches.
   */
  @Query("Select * from SmsNotification WHERE sent = '0' AND (mode LIKE 'auto' OR mode LIKE 'notification')")
  List<SmsNotification> getUnsent();

  /**
   * Returns the first matching row even when several match, and null when none do.
   */
  @Query("Select * from SmsNotification where sourceId LIKE :sourceId")
  SmsNotification getBySourceIdSync(String sourceId);
}
