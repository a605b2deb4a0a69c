/*
 * Implements AppdataDao on a RoomDatabase. The constructor builds two statement adapters, an
 * insert-or-replace over both columns and a delete keyed on file_path. insert and delete each run
 * their adapter inside a transaction. getAllFileEntities runs a query with no arguments and copies
 * each cursor row into a new AppdataFileEntity.
 */
package yo.lib.model.appdata;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppdataDao_Impl implements AppdataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppdataFileEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppdataFileEntity;

  public AppdataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL text is supplied once per adapter, and the adapter reuses it on each call.
    this.__insertionAdapterOfAppdataFileEntity = new EntityInsertionAdapter<AppdataFileEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `appdata_files`(`file_path`,`expiration_gmt`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppdataFileEntity value) {
        // Parameter positions 1 and 2 follow the column order in the INSERT text. A null field is
        // bound as SQL NULL.
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.expirationGmt == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.expirationGmt);
        }
      }
    };
    this.__deletionAdapterOfAppdataFileEntity = new EntityDeletionOrUpdateAdapter<AppdataFileEntity>(__db) {
      @Override
      public String createQuery() {
        // The delete matches only the primary key, so the expiration in the passed entity plays no
        // part.
        return "DELETE FROM `appdata_files` WHERE `file_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppdataFileEntity value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
      }
    };
  }

  @Override
  public void insert(AppdataFileEntity entity) {
    // If the adapter throws, setTransactionSuccessful is skipped and the finally block's
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppdataFileEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AppdataFileEntity entity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppdataFileEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppdataFileEntity> getAllFileEntities() {
    final String _sql = "SELECT * from appdata_files";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the schema lacks the column.
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final int _cursorIndexOfExpirationGmt = _cursor.getColumnIndexOrThrow("expiration_gmt");
      // The list is sized to the row count. An empty table yields an empty list, not null.
      final List<AppdataFileEntity> _result = new ArrayList<AppdataFileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppdataFileEntity _item;
        _item = new AppdataFileEntity();
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.filePath = _tmpFilePath;
        final String _tmpExpirationGmt;
        _tmpExpirationGmt = _cursor.getString(_cursorIndexOfExpirationGmt);
        _item.expirationGmt = _tmpExpirationGmt;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
