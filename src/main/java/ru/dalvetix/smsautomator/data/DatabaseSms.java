/*
 * Room database for notifications, dispatch groups and contacts at schema version 4. It reaches
 * the DAOs through abstract getters. Its auto migrations chain 1 to 2, 2 to 3 and 3 to 4, so any
 * older install is upgraded step by step.
 */
package ru.dalvetix.smsautomator.data;

import androidx.room.AutoMigration;
import androidx.room.Database;
import androidx.room.RoomDatabase;

import ru.dalvetix.smsscheduling.model.ContactData;
import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

/**
 * Room needs exportSchema set to true to build auto migrations from the saved schemas.
 */
@Database(entities = {SmsNotification.class, DispatchGroup.class, ContactData.class},
    version = 4,
    exportSchema = true,
    autoMigrations = {
        @AutoMigration(from = 1, to = 2),
        @AutoMigration(from = 2, to = 3),
        @AutoMigration(from = 3, to = 4)
    })
public abstract class DatabaseSms extends RoomDatabase {
  public abstract DispatchGroupDao getDispatchGroupDao();
  public abstract NotificationDao getNotificationDao();
  public abstract ContactDao getContactDao();
}
