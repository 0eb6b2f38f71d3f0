/*
 * Moves the schema from 1 to 2 by adding the nullable entitySourceId column to SmsNotification, so
 * existing rows read null.
 */
package ru.dalvetix.smsautomator.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unused", "PMD"})
class DatabaseSms_AutoMigration_1_2_Impl extends Migration {
  public DatabaseSms_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `SmsNotification` ADD COLUMN `entitySourceId` TEXT DEFAULT NULL");
  }
}
