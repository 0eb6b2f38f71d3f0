/*
 * Moves the schema from 3 to 4 by adding a NOT NULL visible column. SQLite requires a non-null
 * default for it, so every existing notification gets 1.
 */
package ru.dalvetix.smsautomator.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unused", "PMD"})
class DatabaseSms_AutoMigration_3_4_Impl extends Migration {
  public DatabaseSms_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE `SmsNotification` ADD COLUMN `visible` INTEGER NOT NULL DEFAULT 1");
    }
}
