/*
 * Moves the schema from 2 to 3 by creating the ContactData table and a unique index on sourceId.
 * That index is what lets REPLACE inserts overwrite a contact that has the same sourceId.
 */
package ru.dalvetix.smsautomator.data;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unused", "PMD"})
class DatabaseSms_AutoMigration_2_3_Impl extends Migration {
  public DatabaseSms_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("CREATE TABLE IF NOT EXISTS `ContactData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT, `name` TEXT, `firstName` TEXT, `lastName` TEXT, `ownerId` TEXT, `sourceId` TEXT, `avatarLarge` TEXT, `avatarSmall` TEXT, `active` INTEGER NOT NULL)");
      // IF NOT EXISTS lets the statement run without error when the index is already there.
      database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContactData_sourceId` ON `ContactData` (`sourceId`)");
    }
}
