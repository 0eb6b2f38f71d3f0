/*
 * Room access to the ContactData table, with most operations offered in an RxJava form and a
 * blocking Sync form. The Rx forms run when subscribed. The Sync forms run on the caller's thread.
 * The insert and update pairs differ in conflict handling: the Rx forms use IGNORE, the Sync forms
 * REPLACE.
 */
package ru.dalvetix.smsautomator.data;

import static androidx.room.OnConflictStrategy.IGNORE;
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

import ru.dalvetix.smsscheduling.model.ContactData;

@Dao
public interface ContactDao {

  /**
   * Room re-emits this Flowable whenever the ContactData table changes.
   */
  @Query("select * from ContactData")
  Flowable<List<ContactData>> getAll();

  @Query("select * from ContactData")
  List<ContactData> getAllSync();

  @Query("select * from ContactData where  uid = :id")
  Single<ContactData> getById(int id);

  @Query("select * from ContactData where  uid = :id")
  ContactData getByIdSync(int id);

  @Query("select * from ContactData where  sourceId = :id")
  Single<ContactData> getBySourceId(int id);

  @Query("select * from ContactData where  sourceId = :id")
  ContactData getBySourceIdSync(String id);

  @Query("select * from ContactData where  phone = :phone")
  Single<List<ContactData>> getByPhone(String phone);

  @Insert(onConflict = IGNORE)
  Completable insert(ContactData contact);

  /**
   * With the unique sourceId index, a duplicate sourceId replaces the old row instead of failing.
   */
  @Insert(onConflict = REPLACE)
  void insertSync(ContactData contact);

  @Update(onConflict = IGNORE)
  Completable update(ContactData contact);

  @Update(onConflict = REPLACE)
  void updateSync(ContactData contact);

  @Delete
  Completable delete(ContactData contact);

  @Delete
  void deleteSync(ContactData contact);

  /**
   * Deletes by sourceId, unlike the entity overload above, which matches the primary key.
   */
  @Query("delete from ContactData where  sourceId = :sourceId")
  void deleteSync(String sourceId);
}
