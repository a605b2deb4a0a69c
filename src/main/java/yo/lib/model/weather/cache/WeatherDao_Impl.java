/*
 * Maps WeatherCacheEntity objects to rows of the weather table and back through Room's
 * RoomDatabase. One insertion adapter and one deletion adapter are built in the constructor and
 * reused, and insertAll and deleteAll run them inside a single transaction. getEntity and getAll
 * read columns by name and rebuild entities through the entity's setters, converting the json and
 * error columns with EntityTypeConverter. Reads and writes list the same nine columns, so a column
 * added to the entity must be added to every statement and mapping here.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import app.runtime.LoaderError;

import java.util.ArrayList;
import java.util.List;

import yo.lib.model.weather.WeatherModel;

public class WeatherDao_Impl implements WeatherDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  public WeatherDao_Impl(RoomDatabase db) {
    this.db = db;
    // INSERT OR REPLACE means that a row whose locationId, requestId and internalProviderId match
    // an existing row overwrites it instead of failing on the unique key.
    this.insertionAdapter = new EntityInsertionAdapter<WeatherCacheEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `weather`(`locationId`,`requestId`,`internalProviderId`,`json`,`successfulDownloadTime`,`downloadTime`,`expireAgeSec`,`error`,`stationId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeatherCacheEntity value) {
        if (value.getLocationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocationId());
        }
        if (value.getRequestId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestId());
        }
        if (value.getInternalProviderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInternalProviderId());
        }
        String _tmp;
        // The weather model is serialized to text for the json column; a null converter result
        // stores SQL NULL.
        _tmp = EntityTypeConverter.stringFromWeatherModel(value.getWeatherModel());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getSuccessfulDownloadTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSuccessfulDownloadTime());
        }
        if (value.getDownloadTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadTime());
        }
        // expireAgeSec is a primitive int, so it is always bound as a number and never NULL.
        stmt.bindLong(7, value.getExpireAgeSec());
        String _tmp_1;
        // The LoaderError goes through EntityTypeConverter.errorToString; a null result stores
        // NULL in the error column.
        _tmp_1 = EntityTypeConverter.errorToString(value.getError());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getStationId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStationId());
        }
      }
    };
    // Deletes by the three key columns only, so the other fields of the passed entity do not
    // affect which row is removed.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<WeatherCacheEntity>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `weather` WHERE `locationId` = ? AND `requestId` = ? AND `internalProviderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeatherCacheEntity value) {
        if (value.getLocationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocationId());
        }
        if (value.getRequestId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRequestId());
        }
        if (value.getInternalProviderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInternalProviderId());
        }
      }
    };
  }

  @Override
  public void insertAll(WeatherCacheEntity... nodes) {
    // All given entities are written in one transaction. endTransaction in the finally block
    // commits only if setTransactionSuccessful was reached, so an exception from any insert rolls
    // back the whole batch. An empty array opens and commits an empty transaction.
    db.beginTransaction();
    try {
      insertionAdapter.insert(nodes);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll(WeatherCacheEntity... nodes) {
    db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete once per entity; an entity with no matching row
      // changes nothing.
      deletionAdapter.handleMultiple(nodes);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public WeatherCacheEntity getEntity(String locationId, String requestId, String providerId) {
    // Keys are compared with LIKE, and at most one row is returned. Null arguments are bound as
    // SQL NULL.
    final String _sql = "SELECT * FROM weather WHERE locationId LIKE ? AND requestId LIKE ? AND internalProviderId LIKE ? LIMIT 1";
    // The statement is taken from Room's pool and must be given back with release(), which the
    // finally block below does together with closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    _argIndex = 2;
    if (requestId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, requestId);
    }
    _argIndex = 3;
    if (providerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, providerId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name, so the mapping does not depend on column order; a
      // missing column throws.
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfInternalProviderId = _cursor.getColumnIndexOrThrow("internalProviderId");
      final int _cursorIndexOfWeatherModel = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSuccessfulDownloadTime = _cursor.getColumnIndexOrThrow("successfulDownloadTime");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("downloadTime");
      final int _cursorIndexOfExpireAgeSec = _cursor.getColumnIndexOrThrow("expireAgeSec");
      final int _cursorIndexOfError = _cursor.getColumnIndexOrThrow("error");
      final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
      final WeatherCacheEntity _result;
      if(_cursor.moveToFirst()) {
        final WeatherCacheEntity _item;
        _item = new WeatherCacheEntity();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLocationId);
        _item.setLocationId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRequestId);
        _item.setRequestId(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInternalProviderId);
        _item.setInternalProviderId(_tmp_2);
        final WeatherModel _tmp_3;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWeatherModel);
        _tmp_3 = EntityTypeConverter.weatherModelFromString(_tmp_4);
        _item.setWeatherModel(_tmp_3);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSuccessfulDownloadTime);
        // The String setters run correctDownloadTime, so a stored time more than a second in the
        // future is replaced by the current time as the entity is loaded.
        _item.setSuccessfulDownloadTime(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfDownloadTime);
        _item.setDownloadTime(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfExpireAgeSec);
        _item.setExpireAgeSec(_tmp_7);
        final LoaderError _tmp_8;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfError);
        // EntityTypeConverter.fromString rebuilds the LoaderError from the text in the error
        // column.
        _tmp_8 = EntityTypeConverter.fromString(_tmp_9);
        _item.setError(_tmp_8);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfStationId);
        _item.setStationId(_tmp_10);
        _result = _item;
      } else {
        // No matching row gives null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WeatherCacheEntity> getAll() {
    final String _sql = "SELECT * FROM weather";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("requestId");
      final int _cursorIndexOfInternalProviderId = _cursor.getColumnIndexOrThrow("internalProviderId");
      final int _cursorIndexOfWeatherModel = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSuccessfulDownloadTime = _cursor.getColumnIndexOrThrow("successfulDownloadTime");
      final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("downloadTime");
      final int _cursorIndexOfExpireAgeSec = _cursor.getColumnIndexOrThrow("expireAgeSec");
      final int _cursorIndexOfError = _cursor.getColumnIndexOrThrow("error");
      final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
      // The list is sized with the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<WeatherCacheEntity> _result = new ArrayList<WeatherCacheEntity>(_cursor.getCount());
      // Each row is mapped with the same steps as in getEntity, so both must change together when
      // a column changes.
      while(_cursor.moveToNext()) {
        final WeatherCacheEntity _item;
        _item = new WeatherCacheEntity();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLocationId);
        _item.setLocationId(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRequestId);
        _item.setRequestId(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInternalProviderId);
        _item.setInternalProviderId(_tmp_2);
        final WeatherModel _tmp_3;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWeatherModel);
        _tmp_3 = EntityTypeConverter.weatherModelFromString(_tmp_4);
        _item.setWeatherModel(_tmp_3);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSuccessfulDownloadTime);
        _item.setSuccessfulDownloadTime(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfDownloadTime);
        _item.setDownloadTime(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfExpireAgeSec);
        _item.setExpireAgeSec(_tmp_7);
        final LoaderError _tmp_8;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfError);
        _tmp_8 = EntityTypeConverter.fromString(_tmp_9);
        _item.setError(_tmp_8);
        final String _tmp_10;
        _tmp_10 = _cursor.getString(_cursorIndexOfStationId);
        _item.setStationId(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
