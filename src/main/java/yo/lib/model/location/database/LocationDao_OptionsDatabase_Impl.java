/*
 * Implements LocationDao on top of a RoomDatabase. The constructor builds reusable insert and
 * delete adapters and a shared deleteAll statement, and every write is wrapped in a transaction.
 * Reads take a pooled query, convert each cursor row into a LocationEntity, and decode the json
 * column with EntityTypeConverter. Cursors, queries and statements are always handed back in
 * finally blocks, even when mapping throws.
 */
package yo.lib.model.location.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import yo.lib.model.location.LocationInfo;

public class LocationDao_OptionsDatabase_Impl implements LocationDao {

    /**
     * All transactions and queries in this class go through this database.
     */
    private final RoomDatabase __db;

    /**
     * Shared by every insertAll call; it binds each entity into one row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfLocationEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationEntity;

    /**
     * The deleteAll statement, acquired and released on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LocationDao_OptionsDatabase_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE follows the DAO's REPLACE strategy, so a conflicting existing
                // row is replaced.
                return "INSERT OR REPLACE INTO `location`(`locationId`,`json`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
                // A null id is bound as SQL NULL instead of as a string value.
                if (value.locationId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.locationId);
                }
                String _tmp;
                // The info is written as JSON text; a null result binds NULL.
                _tmp = EntityTypeConverter.stringFromLocationInfo(value.locationInfo);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
        this.__deletionAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
            public String createQuery() {
                // Deletion matches on locationId alone; the json column is ignored.
                return "DELETE FROM `location` WHERE `locationId` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
                if (value.locationId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.locationId);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "DELETE FROM location";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(LocationEntity... entities) {
        // Should insert throw, the success flag is never set and endTransaction rolls everything
        // back, so the batch is applied whole or not at all.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocationEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(LocationEntity... entities) {
        __db.beginTransaction();
        try {
            // All given entities are deleted by id within this single transaction.
            __deletionAdapterOfLocationEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        // The statement is acquired before the transaction begins and released in finally after it
        // ends, so it returns to reuse even on failure. The return value is the number of rows
        // deleted.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<LocationEntity> getAll() {
        final String _sql = "SELECT * FROM location";
        // The query takes no bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Fails if the result lacks the named column.
            final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            // Sized to the row count up front.
            final List<LocationEntity> _result = new ArrayList<LocationEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LocationEntity _item;
                _item = new LocationEntity();
                final String _tmpLocationId;
                _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
                _item.locationId = _tmpLocationId;
                final LocationInfo _tmpLocationInfo;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfJson);
                // Unparseable JSON leaves this row's info null; the remaining rows are still read.
                _tmpLocationInfo = EntityTypeConverter.locationInfoFromString(_tmp);
                _item.locationInfo = _tmpLocationInfo;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the query are both returned even when a row fails to map.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        final String _sql = "SELECT COUNT(locationId) FROM location";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT produces one row; 0 is the fallback for an empty cursor.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocationEntity getEntity(String locationId) {
        // LIKE lets % and _ in locationId act as wildcards and ignores ASCII case; LIMIT 1 keeps
        // the first match.
        final String _sql = "SELECT * FROM location WHERE locationId LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null id is bound as NULL, and LIKE NULL matches nothing, so null is returned.
        if (locationId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, locationId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final LocationEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new LocationEntity();
                final String _tmpLocationId;
                _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
                _result.locationId = _tmpLocationId;
                final LocationInfo _tmpLocationInfo;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfJson);
                _tmpLocationInfo = EntityTypeConverter.locationInfoFromString(_tmp);
                _result.locationInfo = _tmpLocationInfo;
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
}
