/*
 * Implements the weather database on SQLite through Room's open helper. createOpenHelper supplies
 * the callbacks Room runs when the file is created, opened or checked after a migration: table
 * creation, dropping, and a comparison of the stored table with the expected columns and index.
 * createInvalidationTracker names the one table whose changes are tracked. weatherDao() hands out
 * a single DAO per database.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of WeatherDatabase, in the form Room generates for the weather table of
 * WeatherCacheEntity.
 */
public class WeatherDatabase_Impl extends WeatherDatabase {
  /**
   * Volatile, so the unlocked first read in weatherDao() sees a DAO that another thread made under
   * the lock.
   */
  private volatile WeatherDao _weatherDao;

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, checkpoint and vacuum below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `weather`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction always ends, even after a failed delete. The checkpoint and VACUUM then
      // run outside it, since SQLite can't VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "weather");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The three ids are NOT NULL and together form the primary key, so a row with the same
        // three ids replaces the old one under the DAO's REPLACE strategy. expireAgeSec is NOT
        // NULL as well.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `weather` (`locationId` TEXT NOT NULL, `requestId` TEXT NOT NULL, `internalProviderId` TEXT NOT NULL, `json` TEXT, `downloadTime` TEXT, `successfulDownloadTime` TEXT, `expireAgeSec` INTEGER NOT NULL, `stationId` TEXT, `error` TEXT, PRIMARY KEY(`locationId`, `requestId`, `internalProviderId`))");
        // A unique index over the same three columns, which validateMigration also expects to
        // find.
        _db.execSQL("CREATE UNIQUE INDEX `index_weather_locationId_requestId_internalProviderId` ON `weather` (`locationId`, `requestId`, `internalProviderId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash, the same string passed to RoomOpenHelper below, so Room
        // can compare it when the file is opened later.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"80de9d021a4578f7654acc61d47dbf36\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `weather`");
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
        // The opened database is kept first, then the invalidation tracker is set up on it, and
        // only then do the registered callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected table: each column's type, its NOT NULL flag and its primary key
        // position, which is 1 to 3 for the ids and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsWeather = new HashMap<String, TableInfo.Column>(9);
        _columnsWeather.put("locationId", new TableInfo.Column("locationId", "TEXT", true, 1));
        _columnsWeather.put("requestId", new TableInfo.Column("requestId", "TEXT", true, 2));
        _columnsWeather.put("internalProviderId", new TableInfo.Column("internalProviderId", "TEXT", true, 3));
        _columnsWeather.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        _columnsWeather.put("downloadTime", new TableInfo.Column("downloadTime", "TEXT", false, 0));
        _columnsWeather.put("successfulDownloadTime", new TableInfo.Column("successfulDownloadTime", "TEXT", false, 0));
        _columnsWeather.put("expireAgeSec", new TableInfo.Column("expireAgeSec", "INTEGER", true, 0));
        _columnsWeather.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0));
        _columnsWeather.put("error", new TableInfo.Column("error", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeather = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeather = new HashSet<TableInfo.Index>(1);
        _indicesWeather.add(new TableInfo.Index("index_weather_locationId_requestId_internalProviderId", true, Arrays.asList("locationId", "requestId", "internalProviderId")));
        final TableInfo _infoWeather = new TableInfo("weather", _columnsWeather, _foreignKeysWeather, _indicesWeather);
        final TableInfo _existingWeather = TableInfo.read(_db, "weather");
        // Any difference from the table on disk, such as a missing column or a changed type, fails
        // the open, and the message shows both descriptions.
        if (! _infoWeather.equals(_existingWeather)) {
          throw new IllegalStateException("Migration didn't properly handle weather(yo.lib.model.weather.cache.WeatherCacheEntity).\n"
                  + " Expected:\n" + _infoWeather + "\n"
                  + " Found:\n" + _existingWeather);
        }
      }
    }, "80de9d021a4578f7654acc61d47dbf36", "80de9d021a4578f7654acc61d47dbf36");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configuration's factory and uses the name and callback set on the
    // builder above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public WeatherDao weatherDao() {
    // Double-checked creation: once the DAO exists, the fast path skips the lock. The second check
    // under the lock stops two threads from each making one.
    if (_weatherDao != null) {
      return _weatherDao;
    } else {
      synchronized(this) {
        if(_weatherDao == null) {
          _weatherDao = new WeatherDao_Impl(this);
        }
        return _weatherDao;
      }
    }
  }
}
