/*
 * Backs the SMS database with SQLite through Room at schema version 4, holding three tables:
 * DispatchGroup, SmsNotification and ContactData. createOpenHelper wires a RoomOpenHelper delegate
 * into the configured SQLite helper factory. That delegate creates or drops the tables, checks an
 * existing file against the expected column and index layout, and hands the open connection to the
 * invalidation tracker. Older files reach version 4 through the chained auto-migrations. Each DAO
 * is built lazily, once per database instance, and shares this object as its connection source.
 */
package ru.dalvetix.smsautomator.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseSms_Impl extends DatabaseSms {
    /**
     * Volatile so the unlocked fast-path reads in the getters below see a fully constructed DAO;
     * each field stays null until its getter is first called.
     */
    private volatile ContactDao _contactDao;
    private volatile DispatchGroupDao _dispatchGroupDao;
    private volatile NotificationDao _notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 4 is the schema version. The identity hash written by createAllTables is passed
        // again after the delegate, so on open Room can compare it with the value recorded in the
        // file.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types, nullability and the visible default here must stay in step with
                // onValidateSchema, or a freshly created file fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DispatchGroup` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` TEXT, `sourceId` TEXT, `name` TEXT, `date` INTEGER, `time` REAL NOT NULL, `sent` INTEGER NOT NULL, `mode` TEXT)");
                // Unique indexes reject a second row with the same non-null sourceId or groupId.
                // SQLite still allows many rows where the column is NULL, because NULLs never
                // compare equal.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DispatchGroup_sourceId` ON `DispatchGroup` (`sourceId`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DispatchGroup_groupId` ON `DispatchGroup` (`groupId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SmsNotification` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` TEXT, `entitySourceId` TEXT, `groupId` TEXT, `name` TEXT, `phone` TEXT, `date` INTEGER, `time` REAL NOT NULL, `text` TEXT, `sent` INTEGER NOT NULL, `used` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 1, `error` TEXT, `mode` TEXT, `param1` TEXT, `param2` TEXT, `param3` TEXT, `params` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT, `name` TEXT, `firstName` TEXT, `lastName` TEXT, `ownerId` TEXT, `sourceId` TEXT, `avatarLarge` TEXT, `avatarSmall` TEXT, `active` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContactData_sourceId` ON `ContactData` (`sourceId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash in the file so later opens can tell whether it
                // was created with this exact layout.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '414979851f7cc14c6fbf9af4c100afdd')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room discards the file instead of migrating it; callbacks are told
                // only after all three tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `DispatchGroup`");
                _db.execSQL("DROP TABLE IF EXISTS `SmsNotification`");
                _db.execSQL("DROP TABLE IF EXISTS `ContactData`");
                // mCallbacks is null when no callback was registered, so it is checked before
                // iterating.
                if (DatabaseSms_Impl.this.mCallbacks != null) {
                    int _size = DatabaseSms_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) DatabaseSms_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (DatabaseSms_Impl.this.mCallbacks != null) {
                    int _size = DatabaseSms_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) DatabaseSms_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open connection is recorded and the invalidation tracker set up on it before
                // any registered callback sees the database.
                DatabaseSms_Impl.this.mDatabase = _db;
                DatabaseSms_Impl.this.internalInitInvalidationTracker(_db);
                if (DatabaseSms_Impl.this.mCallbacks != null) {
                    int _size = DatabaseSms_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) DatabaseSms_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any full-text-search sync triggers before migration steps run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds in the file. Checks run in the order DispatchGroup, SmsNotification,
                // ContactData and stop at the first mismatch, whose message shows both layouts.
                // Column arguments are name, SQL type, NOT NULL flag, primary-key position (1 for
                // uid, 0 otherwise) and default value.
                HashMap<String, TableInfo.Column> _columnsDispatchGroup = new HashMap<>(8);
                _columnsDispatchGroup.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsDispatchGroup.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, 1));
                _columnsDispatchGroup.put("sourceId", new TableInfo.Column("sourceId", "TEXT", false, 0, null, 1));
                _columnsDispatchGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsDispatchGroup.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
                _columnsDispatchGroup.put("time", new TableInfo.Column("time", "REAL", true, 0, null, 1));
                _columnsDispatchGroup.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, 1));
                _columnsDispatchGroup.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDispatchGroup = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDispatchGroup = new HashSet<>(2);
                // Both indexes are unique and ascending; if one is missing from the file or from
                // the CREATE statements above, this table fails validation.
                _indicesDispatchGroup.add(new TableInfo.Index("index_DispatchGroup_sourceId", true, Arrays.asList("sourceId"), Arrays.asList("ASC")));
                _indicesDispatchGroup.add(new TableInfo.Index("index_DispatchGroup_groupId", true, Arrays.asList("groupId"), Arrays.asList("ASC")));
                TableInfo _infoDispatchGroup = new TableInfo("DispatchGroup", _columnsDispatchGroup, _foreignKeysDispatchGroup, _indicesDispatchGroup);
                TableInfo _existingDispatchGroup = TableInfo.read(_db, "DispatchGroup");
                if (!_infoDispatchGroup.equals(_existingDispatchGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "DispatchGroup(ru.dalvetix.smsscheduling.model.DispatchGroup).\n Expected:\n" + _infoDispatchGroup + "\n Found:\n" + _existingDispatchGroup);
                }
                HashMap<String, TableInfo.Column> _columnsSmsNotification = new HashMap<>(18);
                _columnsSmsNotification.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsSmsNotification.put("sourceId", new TableInfo.Column("sourceId", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("entitySourceId", new TableInfo.Column("entitySourceId", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
                _columnsSmsNotification.put("time", new TableInfo.Column("time", "REAL", true, 0, null, 1));
                _columnsSmsNotification.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, 1));
                _columnsSmsNotification.put("used", new TableInfo.Column("used", "INTEGER", true, 0, null, 1));
                // The "1" default mirrors DEFAULT 1 in the CREATE statement, so the two must be
                // changed together.
                _columnsSmsNotification.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, "1", 1));
                _columnsSmsNotification.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("param1", new TableInfo.Column("param1", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("param2", new TableInfo.Column("param2", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("param3", new TableInfo.Column("param3", "TEXT", false, 0, null, 1));
                _columnsSmsNotification.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSmsNotification = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSmsNotification = new HashSet<>(0);
                TableInfo _infoSmsNotification = new TableInfo("SmsNotification", _columnsSmsNotification, _foreignKeysSmsNotification, _indicesSmsNotification);
                TableInfo _existingSmsNotification = TableInfo.read(_db, "SmsNotification");
                if (!_infoSmsNotification.equals(_existingSmsNotification)) {
                    return new RoomOpenHelper.ValidationResult(false, "SmsNotification(ru.dalvetix.smsscheduling.model.SmsNotification).\n Expected:\n" + _infoSmsNotification + "\n Found:\n" + _existingSmsNotification);
                }
                HashMap<String, TableInfo.Column> _columnsContactData = new HashMap<>(10);
                _columnsContactData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
                _columnsContactData.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, 1));
                _columnsContactData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsContactData.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
                _columnsContactData.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
                _columnsContactData.put("ownerId", new TableInfo.Column("ownerId", "TEXT", false, 0, null, 1));
                _columnsContactData.put("sourceId", new TableInfo.Column("sourceId", "TEXT", false, 0, null, 1));
                _columnsContactData.put("avatarLarge", new TableInfo.Column("avatarLarge", "TEXT", false, 0, null, 1));
                _columnsContactData.put("avatarSmall", new TableInfo.Column("avatarSmall", "TEXT", false, 0, null, 1));
                _columnsContactData.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysContactData = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesContactData = new HashSet<>(1);
                _indicesContactData.add(new TableInfo.Index("index_ContactData_sourceId", true, Arrays.asList("sourceId"), Arrays.asList("ASC")));
                TableInfo _infoContactData = new TableInfo("ContactData", _columnsContactData, _foreignKeysContactData, _indicesContactData);
                TableInfo _existingContactData = TableInfo.read(_db, "ContactData");
                if (!_infoContactData.equals(_existingContactData)) {
                    return new RoomOpenHelper.ValidationResult(false, "ContactData(ru.dalvetix.smsscheduling.model.ContactData).\n Expected:\n" + _infoContactData + "\n Found:\n" + _existingContactData);
                }
                // Reached only when all three tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "414979851f7cc14c6fbf9af4c100afdd", "9e907dbdc02abc717d71c1e8d98b3122");
        // The RoomOpenHelper becomes the callback of the real SQLite helper, so create, upgrade
        // and open events from the factory's helper reach the delegate above; the file name comes
        // from the Room configuration.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only these three tables are observed; a table left out of this list would not notify
        // observers of queries that read it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DispatchGroup", "SmsNotification", "ContactData");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread unless main-thread queries were allowed, since the
        // deletes and VACUUM block on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction: if any fails, setTransactionSuccessful is
            // skipped and endTransaction rolls every table back. DELETE FROM leaves the
            // AUTOINCREMENT counters in sqlite_sequence, so new uids continue past the old
            // maximum.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DispatchGroup`");
            _db.execSQL("DELETE FROM `SmsNotification`");
            _db.execSQL("DELETE FROM `ContactData`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint writes the log back into the main file before VACUUM
            // reclaims freed pages. Both sit in finally, so they run even after a failed delete.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when this call was
            // nested in an outer transaction that is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, so Room can
        // check the supplied converters against each DAO's needs.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DispatchGroupDao.class, DispatchGroupDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ContactDao.class, ContactDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty: no auto-migration spec class is declared as required.
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // The steps chain, so a file at any earlier version reaches version 4. For example, a
        // version-2 file runs the 2-to-3 step and then the 3-to-4 step. The specs map is not
        // consulted.
        List<Migration> _autoMigrations = Arrays.asList(new DatabaseSms_AutoMigration_1_2_Impl(), new DatabaseSms_AutoMigration_2_3_Impl(), new DatabaseSms_AutoMigration_3_4_Impl());
        return _autoMigrations;
    }

    @Override
    public NotificationDao getNotificationDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists. The second
        // null check inside the lock stops two threads that both saw null from building two
        // instances.
        if (_notificationDao != null) {
            return _notificationDao;
        }
        synchronized (this) {
            if (_notificationDao == null) {
                _notificationDao = new NotificationDao_Impl(this);
            }
            return _notificationDao;
        }
    }

    @Override
    public DispatchGroupDao getDispatchGroupDao() {
        // Same lazy, locked creation as getNotificationDao, giving one DispatchGroupDao_Impl per
        // database.
        if (_dispatchGroupDao != null) {
            return _dispatchGroupDao;
        }
        synchronized (this) {
            if (_dispatchGroupDao == null) {
                _dispatchGroupDao = new DispatchGroupDao_Impl(this);
            }
            return _dispatchGroupDao;
        }
    }

    @Override
    public ContactDao getContactDao() {
        // Same lazy, locked creation, giving one ContactDao_Impl per database.
        if (_contactDao != null) {
            return _contactDao;
        }
        synchronized (this) {
            if (_contactDao == null) {
                _contactDao = new ContactDao_Impl(this);
            }
            return _contactDao;
        }
    }
}
