/*
 * Supplies the concrete Room database behind OptionsDatabase: it creates or drops the five tables,
 * checks their shape after a migration, registers them for change tracking, wipes them on request
 * and hands out one lazily built DAO of each kind. Room calls createOpenHelper while building the
 * database, and the returned helper routes SQLite's create, open and upgrade events into the
 * delegate defined there. The version 4 and the identity hash given to the delegate must stay in
 * step with the @Database annotation and with the row createAllTables writes into
 * room_master_table, or Room rejects an existing file on open.
 */
package yo.lib.model.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import yo.lib.model.appdata.AppdataDao;
import yo.lib.model.appdata.AppdataDao_Impl;
import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.LandscapeDao_Impl;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseDao_Impl;
import yo.lib.model.location.database.LocationDao;
import yo.lib.model.location.database.LocationDao_OptionsDatabase_Impl;

public class OptionsDatabase_Impl extends OptionsDatabase {
  /**
   * Each DAO field is written once under the instance lock and read without it in its getter;
   * volatile makes that unlocked read see a fully built object.
   */
  private volatile LocationDao _locationDao;

  private volatile ShowcaseDao _showcaseDao;

  private volatile LandscapeDao _landscapeDao;

  private volatile AppdataDao _appdataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version handed to SQLite, and the first string
    // after the delegate is the same identity hash that createAllTables stores, which Room
    // compares with the stored one when the file opens.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`locationId` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`locationId`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_location_locationId` ON `location` (`locationId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `landscape_showcase` (`id` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, `group_count` INTEGER NOT NULL, `is_first_load` INTEGER NOT NULL, `version_check_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `landscape_group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `showcase_id` INTEGER NOT NULL, `server_json` TEXT NOT NULL, `local_json` TEXT NOT NULL, FOREIGN KEY(`showcase_id`) REFERENCES `landscape_showcase`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `idx_showcase_id` ON `landscape_group` (`showcase_id`)");
        _db.execSQL("CREATE UNIQUE INDEX `idx_group_id` ON `landscape_group` (`group_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `landscape` (`landscape_id` TEXT NOT NULL, `is_new` INTEGER NOT NULL, `is_notified` INTEGER NOT NULL, `is_reload_pending` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `portrait_info` TEXT, `landscape_info` TEXT, `files_expiration_gmt` INTEGER NOT NULL, PRIMARY KEY(`landscape_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appdata_files` (`file_path` TEXT NOT NULL, `expiration_gmt` TEXT NOT NULL, PRIMARY KEY(`file_path`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_appdata_files_file_path` ON `appdata_files` (`file_path`)");
        // room_master_table holds the identity hash that Room reads back on later opens to detect
        // a schema the app does not expect.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b9ad7cc81b5fea15dc53a6e0b9832630\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `location`");
        _db.execSQL("DROP TABLE IF EXISTS `landscape_showcase`");
        _db.execSQL("DROP TABLE IF EXISTS `landscape_group`");
        _db.execSQL("DROP TABLE IF EXISTS `landscape`");
        _db.execSQL("DROP TABLE IF EXISTS `appdata_files`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection for RoomDatabase before the invalidation tracker and the
        // callbacks use it.
        mDatabase = _db;
        // SQLite leaves foreign keys off per connection by default; without this the cascade from
        // landscape_showcase to landscape_group would not run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, not-null flag and primary key position, where
        // 0 means not part of the key; locationId is the sole key column at position 1.
        _columnsLocation.put("locationId", new TableInfo.Column("locationId", "TEXT", true, 1));
        _columnsLocation.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(1);
        _indicesLocation.add(new TableInfo.Index("index_location_locationId", true, Arrays.asList("locationId")));
        final TableInfo _infoLocation = new TableInfo("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(_db, "location");
        if (! _infoLocation.equals(_existingLocation)) {
          throw new IllegalStateException("Migration didn't properly handle location(yo.lib.model.location.database.LocationEntity).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        final HashMap<String, TableInfo.Column> _columnsLandscapeShowcase = new HashMap<String, TableInfo.Column>(5);
        _columnsLandscapeShowcase.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLandscapeShowcase.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0));
        _columnsLandscapeShowcase.put("group_count", new TableInfo.Column("group_count", "INTEGER", true, 0));
        _columnsLandscapeShowcase.put("is_first_load", new TableInfo.Column("is_first_load", "INTEGER", true, 0));
        _columnsLandscapeShowcase.put("version_check_timestamp", new TableInfo.Column("version_check_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLandscapeShowcase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLandscapeShowcase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLandscapeShowcase = new TableInfo("landscape_showcase", _columnsLandscapeShowcase, _foreignKeysLandscapeShowcase, _indicesLandscapeShowcase);
        final TableInfo _existingLandscapeShowcase = TableInfo.read(_db, "landscape_showcase");
        if (! _infoLandscapeShowcase.equals(_existingLandscapeShowcase)) {
          throw new IllegalStateException("Migration didn't properly handle landscape_showcase(yo.lib.model.landscape.cache.ShowcaseEntity).\n"
                  + " Expected:\n" + _infoLandscapeShowcase + "\n"
                  + " Found:\n" + _existingLandscapeShowcase);
        }
        final HashMap<String, TableInfo.Column> _columnsLandscapeGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsLandscapeGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLandscapeGroup.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0));
        _columnsLandscapeGroup.put("showcase_id", new TableInfo.Column("showcase_id", "INTEGER", true, 0));
        _columnsLandscapeGroup.put("server_json", new TableInfo.Column("server_json", "TEXT", true, 0));
        _columnsLandscapeGroup.put("local_json", new TableInfo.Column("local_json", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLandscapeGroup = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, child columns and
        // parent columns; MIGRATION_1_2 gives no ON UPDATE clause, which SQLite reports as NO
        // ACTION, so the migrated table still matches.
        _foreignKeysLandscapeGroup.add(new TableInfo.ForeignKey("landscape_showcase", "CASCADE", "NO ACTION",Arrays.asList("showcase_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLandscapeGroup = new HashSet<TableInfo.Index>(2);
        // Index names are compared too, so the migration must use idx_showcase_id and idx_group_id
        // exactly.
        _indicesLandscapeGroup.add(new TableInfo.Index("idx_showcase_id", false, Arrays.asList("showcase_id")));
        _indicesLandscapeGroup.add(new TableInfo.Index("idx_group_id", true, Arrays.asList("group_id")));
        final TableInfo _infoLandscapeGroup = new TableInfo("landscape_group", _columnsLandscapeGroup, _foreignKeysLandscapeGroup, _indicesLandscapeGroup);
        final TableInfo _existingLandscapeGroup = TableInfo.read(_db, "landscape_group");
        if (! _infoLandscapeGroup.equals(_existingLandscapeGroup)) {
          throw new IllegalStateException("Migration didn't properly handle landscape_group(yo.lib.model.landscape.cache.GroupEntity).\n"
                  + " Expected:\n" + _infoLandscapeGroup + "\n"
                  + " Found:\n" + _existingLandscapeGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsLandscape = new HashMap<String, TableInfo.Column>(8);
        _columnsLandscape.put("landscape_id", new TableInfo.Column("landscape_id", "TEXT", true, 1));
        _columnsLandscape.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0));
        _columnsLandscape.put("is_notified", new TableInfo.Column("is_notified", "INTEGER", true, 0));
        _columnsLandscape.put("is_reload_pending", new TableInfo.Column("is_reload_pending", "INTEGER", true, 0));
        _columnsLandscape.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // false marks the column as nullable, matching the missing NOT NULL in both the create
        // statement and MIGRATION_2_3.
        _columnsLandscape.put("portrait_info", new TableInfo.Column("portrait_info", "TEXT", false, 0));
        _columnsLandscape.put("landscape_info", new TableInfo.Column("landscape_info", "TEXT", false, 0));
        _columnsLandscape.put("files_expiration_gmt", new TableInfo.Column("files_expiration_gmt", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLandscape = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLandscape = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLandscape = new TableInfo("landscape", _columnsLandscape, _foreignKeysLandscape, _indicesLandscape);
        final TableInfo _existingLandscape = TableInfo.read(_db, "landscape");
        if (! _infoLandscape.equals(_existingLandscape)) {
          throw new IllegalStateException("Migration didn't properly handle landscape(yo.lib.model.landscape.cache.LandscapeInfoEntity).\n"
                  + " Expected:\n" + _infoLandscape + "\n"
                  + " Found:\n" + _existingLandscape);
        }
        final HashMap<String, TableInfo.Column> _columnsAppdataFiles = new HashMap<String, TableInfo.Column>(2);
        _columnsAppdataFiles.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 1));
        _columnsAppdataFiles.put("expiration_gmt", new TableInfo.Column("expiration_gmt", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppdataFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppdataFiles = new HashSet<TableInfo.Index>(1);
        _indicesAppdataFiles.add(new TableInfo.Index("index_appdata_files_file_path", true, Arrays.asList("file_path")));
        final TableInfo _infoAppdataFiles = new TableInfo("appdata_files", _columnsAppdataFiles, _foreignKeysAppdataFiles, _indicesAppdataFiles);
        final TableInfo _existingAppdataFiles = TableInfo.read(_db, "appdata_files");
        if (! _infoAppdataFiles.equals(_existingAppdataFiles)) {
          throw new IllegalStateException("Migration didn't properly handle appdata_files(yo.lib.model.appdata.AppdataFileEntity).\n"
                  + " Expected:\n" + _infoAppdataFiles + "\n"
                  + " Found:\n" + _existingAppdataFiles);
        }
      }
    }, "b9ad7cc81b5fea15dc53a6e0b9832630", "1d32ba1b7e754a0dbdbbd8c3dab96d54");
    // The RoomOpenHelper is installed as the SQLite callback so that create, upgrade and open
    // events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory from the Room configuration decides which SQLite implementation backs the
    // helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose changes Room reports to observers; a table left out here would not
    // invalidate queries that read it.
    return new InvalidationTracker(this, "location","landscape_showcase","landscape_group","landscape","appdata_files");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // With checks deferred, the delete order between landscape_showcase and landscape_group
        // cannot fail midway, and the checks at commit see both tables empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `location`");
      _db.execSQL("DELETE FROM `landscape_showcase`");
      _db.execSQL("DELETE FROM `landscape_group`");
      _db.execSQL("DELETE FROM `landscape`");
      _db.execSQL("DELETE FROM `appdata_files`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back when setTransactionSuccessful was not reached, so a failed
      // delete leaves every table as it was.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies the deletions into the main file before VACUUM; the cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had one open
      // around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_OptionsDatabase_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  @Override
  public ShowcaseDao showcaseDao() {
    if (_showcaseDao != null) {
      return _showcaseDao;
    } else {
      synchronized(this) {
        if(_showcaseDao == null) {
          _showcaseDao = new ShowcaseDao_Impl(this);
        }
        return _showcaseDao;
      }
    }
  }

  @Override
  public LandscapeDao landscapeDao() {
    if (_landscapeDao != null) {
      return _landscapeDao;
    } else {
      synchronized(this) {
        if(_landscapeDao == null) {
          _landscapeDao = new LandscapeDao_Impl(this);
        }
        return _landscapeDao;
      }
    }
  }

  @Override
  public AppdataDao appdataDao() {
    if (_appdataDao != null) {
      return _appdataDao;
    } else {
      synchronized(this) {
        if(_appdataDao == null) {
          _appdataDao = new AppdataDao_Impl(this);
        }
        return _appdataDao;
      }
    }
  }
}
