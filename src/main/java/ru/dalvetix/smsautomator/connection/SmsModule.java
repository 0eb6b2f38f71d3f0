/*
 * Carries out binder requests against the Room DAOs and the reminder scheduler, synchronously on
 * the calling thread. Notifications and groups are upserted by their external IDs: the stored uid
 * is copied onto the incoming object before an update, or the object is inserted. After each
 * notification upsert, the scheduler is asked to maintain its pending sends. setContacts makes the
 * stored contact table match the given list, deleting any contact not in it.
 */
package ru.dalvetix.smsautomator.connection;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;
import ru.dalvetix.smsautomator.scheduler.utils.CustomLogger;
import ru.dalvetix.smsautomator.ui.utils.Utils;
import ru.dalvetix.smsscheduling.model.ContactData;
import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

/**
 * Класс-обертка для взаимодействия между модулями в общем сервисе
 */

public class SmsModule {

  public void scheduleSms(SmsNotification notification) {
    Utils.let(notification, notif -> {
      SmsNotification existing = SmsApp.notifsDao.getBySourceIdSync(notif.sourceId);

      if (existing != null) {
        // Rows are looked up by sourceId, so the stored uid is copied over first, letting
        // updateSync address the row that was found.
        notif.uid = existing.uid;
        SmsApp.notifsDao.updateSync(notif);
      } else {
        SmsApp.notifsDao.insertSync(notif);
      }
      // Runs after both insert and update, so the scheduler sees each change to the notification
      // set.
      MasterReminderScheduler.getInstance().maintainSendNotifications();
    });
  }

  public SmsNotification getSms(String sourceId) {
    return SmsApp.notifsDao.getBySourceIdSync(sourceId);
  }

  public void deleteSms(String sourceId, String entitySourceId) {
    // If both IDs are empty, this first branch wins and deleteSync gets the empty sourceId.
    if (TextUtils.isEmpty(entitySourceId)) {
      // если не задан идентификатор сущности, удаляем уведомление
      // по его идентификатору
      SmsApp.notifsDao.deleteSync(sourceId);
    } else if (TextUtils.isEmpty(sourceId)) {
      // если не задан идентификатор уведомления, удаляем все уведомления
      // сущности
      SmsApp.notifsDao.deleteByEntitySync(entitySourceId);
    } else {
      // удаляем конкретное уведомление для конкретной сущности
      SmsApp.notifsDao.deleteByEntitySync(sourceId, entitySourceId);
    }
  }

  /**
   * Same upsert as scheduleSms, keyed by groupId, but no scheduler call follows.
   */
  public void scheduleGroup(DispatchGroup group) {
    DispatchGroup existing = SmsApp.groupsDao.getByGroupId(group.groupId);
    if (existing != null) {
      group.uid = existing.uid;
      SmsApp.groupsDao.update(group);
    } else {
      SmsApp.groupsDao.insert(group);
    }
  }

  /**
   * Метод блокирующий
   */
  DispatchGroup getGroup(String groupId) {
    return SmsApp.groupsDao.getByGroupId(groupId);
  }

  void deleteGroup(String groupId) {
    SmsApp.groupsDao.delete(groupId);
  }

  /**
   * Метод блокирующий
   */
  List<SmsNotification> getSmsListWithGroup(String groupId) {
    return SmsApp.groupsDao.getGroupNotifications(groupId);
  }

  public void sendSms(String notificationSourceId) {
    CustomLogger.getInstance().writeString("SmsAutomator", "receiving notification send request for: "+notificationSourceId);
    // The second log line is written inside the lambda, so it appears only when Utils.let runs it
    // with the found notification.
    Utils.let(SmsApp.notifsDao.getBySourceIdSync(notificationSourceId), notification -> {
      CustomLogger.getInstance().writeString("SmsAutomator", "found notification for source: "+notificationSourceId);
      MasterReminderScheduler.sendSmsNotification(SmsApp.instance, notification);
    });
  }

  public boolean hasPermission() {
    // Checks the SEND_SMS runtime permission against the application context.
    return ContextCompat.checkSelfPermission(SmsApp.instance, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Example: stored A, B, C and incoming B, D leave B overwritten, D inserted, and A and C
   * deleted.
   */
  public void setContacts(List<ContactData> list) {
    List<ContactData> existing = SmsApp.contactDao.getAllSync();
    HashMap<String, ContactData> edited = new HashMap<>();
    for (ContactData contact : existing) {
      edited.put(contact.sourceId, contact);
    }

    for (ContactData contact : list) {
      // Stored phones are always in the form returned by Utils.normalizePhone.
      contact.phone = Utils.normalizePhone(contact.phone);
      // REPLACE together with the unique sourceId index overwrites a contact that already has this
      // sourceId.
      SmsApp.contactDao.insertSync(contact);
      // Removing the key marks the contact as kept; whatever stays in the map gets deleted below.
      edited.remove(contact.sourceId);
    }

    for (ContactData contact : edited.values()) {
      SmsApp.contactDao.deleteSync(contact.sourceId);
    }
  }

  public int getVersionCode() {
    // The constant reported to binder clients through getAppVersion.
    return 21;
  }
}
