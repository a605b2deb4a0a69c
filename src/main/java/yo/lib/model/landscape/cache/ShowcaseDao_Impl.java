/*
 * Persists one landscape showcase row and its group rows through RoomDatabase, implementing
 * ShowcaseDao. The constructor builds reusable statement adapters that turn ShowcaseEntity and
 * GroupEntity fields into bound SQL arguments. The insert, update and deleteAll methods each run
 * one of these statements in a transaction that commits only when the statement finishes without
 * throwing. getShowcaseWithGroups reads the first showcase row and registers an empty group list
 * under its id in a map. A private helper then fills every registered list with the matching
 * landscape_group rows in the same transaction, splitting large key sets into chunks.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Set;

public class ShowcaseDao_Impl implements ShowcaseDao {
  /**
   * Database used by every adapter and query; each public method opens and ends its own
   * transaction on it.
   */
  private final RoomDatabase __db;
  
  private final EntityInsertionAdapter __insertionAdapterOfShowcaseEntity;
  
  private final EntityInsertionAdapter __insertionAdapterOfGroupEntity;
  
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShowcaseEntity;
  
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupEntity;
  
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  public ShowcaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a showcase whose id already exists overwrites that row instead of
    // failing.
    this.__insertionAdapterOfShowcaseEntity = new EntityInsertionAdapter<ShowcaseEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `landscape_showcase`(`id`,`timestamp`,`group_count`,`is_first_load`,`version_check_timestamp`) VALUES (?,?,?,?,?)";
      }
    
      @Override
      public void bind(SupportSQLiteStatement stmt, ShowcaseEntity value) {
        stmt.bindLong(1, value.id);
        // A null versionTimestamp is bound as SQL NULL rather than passed to bindString.
        if (value.versionTimestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.versionTimestamp);
        }
        stmt.bindLong(3, value.groupCount);
        final int _tmp;
        // Booleans are stored as 1 or 0; getShowcaseWithGroups reads any nonzero value back as
        // true.
        _tmp = value.isFirstLoad ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.versionCheckTimestamp);
      }
    };
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a group built without an id is inserted with
        // a NULL id; any other id replaces the existing row with that id.
        return "INSERT OR REPLACE INTO `landscape_group`(`id`,`group_id`,`showcase_id`,`server_json`,`local_json`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    
      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.groupId);
        stmt.bindLong(3, value.showcaseId);
        // Both info objects are stored as text produced by GroupEntityTypeConverter, and a null
        // result becomes SQL NULL; the read path parses the text back with the matching FromString
        // methods.
        final String _tmp = GroupEntityTypeConverter.stringFromServerGroupInfo(value.serverInfo);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = GroupEntityTypeConverter.stringFromLocalGroupInfo(value.localInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfShowcaseEntity = new EntityDeletionOrUpdateAdapter<ShowcaseEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT matches by id, so an entity whose id has no row changes nothing. A
        // constraint failure aborts the statement, and because setTransactionSuccessful is then
        // skipped, update ends its transaction without committing.
        return "UPDATE OR ABORT `landscape_showcase` SET `id` = ?,`timestamp` = ?,`group_count` = ?,`is_first_load` = ?,`version_check_timestamp` = ? WHERE `id` = ?";
      }
    
      @Override
      public void bind(SupportSQLiteStatement stmt, ShowcaseEntity value) {
        stmt.bindLong(1, value.id);
        if (value.versionTimestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.versionTimestamp);
        }
        stmt.bindLong(3, value.groupCount);
        final int _tmp;
        _tmp = value.isFirstLoad ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.versionCheckTimestamp);
        // Argument 6 repeats the id for the WHERE clause, so the SET id always equals the matched
        // id and an update never moves a row to another key.
        stmt.bindLong(6, value.id);
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the group insert there is no nullif here, so an id of 0 only matches a row stored
        // with id 0.
        return "UPDATE OR ABORT `landscape_group` SET `id` = ?,`group_id` = ?,`showcase_id` = ?,`server_json` = ?,`local_json` = ? WHERE `id` = ?";
      }
    
      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.groupId);
        stmt.bindLong(3, value.showcaseId);
        final String _tmp = GroupEntityTypeConverter.stringFromServerGroupInfo(value.serverInfo);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = GroupEntityTypeConverter.stringFromLocalGroupInfo(value.localInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only landscape_showcase rows are deleted here; this statement does not touch
        // landscape_group.
        final String _query = "DELETE FROM landscape_showcase";
        return _query;
      }
    };
  }
  
  @Override
  public void insertAll(ShowcaseEntity... showcaseEntity) {
    // The transaction makes a multi-entity insert all-or-nothing: if any row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShowcaseEntity.insert(showcaseEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  @Override
  public void update(ShowcaseEntity showcaseEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfShowcaseEntity.handle(showcaseEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  @Override
  public void insertAll(GroupEntity... groupEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupEntity.insert(groupEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  @Override
  public void update(GroupEntity groupEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupEntity.handle(groupEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
  
  @Override
  public ShowcaseWithGroups getShowcaseWithGroups() {
    // LIMIT 1 returns at most one showcase row; an empty table leaves the result null.
    final String _sql = "SELECT * FROM landscape_showcase ORDER BY 'id' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The showcase row and its groups are read in one transaction, so the group query sees the
    // same database state as the parent row.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final ArrayMap<Long, ArrayList<GroupEntity>> _collectionGroups = new ArrayMap<Long, ArrayList<GroupEntity>>();
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfVersionTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
        final int _cursorIndexOfGroupCount = _cursor.getColumnIndexOrThrow("group_count");
        final int _cursorIndexOfIsFirstLoad = _cursor.getColumnIndexOrThrow("is_first_load");
        final int _cursorIndexOfVersionCheckTimestamp = _cursor.getColumnIndexOrThrow("version_check_timestamp");
        ShowcaseWithGroups _result = null;
        if(_cursor.moveToFirst()) {
          final ShowcaseEntity _tmpShowcase;
          // The showcase stays null only when every column of the row is NULL; otherwise all five
          // fields are copied from the cursor.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfVersionTimestamp) && _cursor.isNull(_cursorIndexOfGroupCount) && _cursor.isNull(_cursorIndexOfIsFirstLoad) && _cursor.isNull(_cursorIndexOfVersionCheckTimestamp))) {
            _tmpShowcase = new ShowcaseEntity();
            _tmpShowcase.id = _cursor.getLong(_cursorIndexOfId);
            _tmpShowcase.versionTimestamp = _cursor.getString(_cursorIndexOfVersionTimestamp);
            _tmpShowcase.groupCount = _cursor.getInt(_cursorIndexOfGroupCount);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFirstLoad);
            _tmpShowcase.isFirstLoad = _tmp != 0;
            _tmpShowcase.versionCheckTimestamp = _cursor.getLong(_cursorIndexOfVersionCheckTimestamp);
          }  else  {
            _tmpShowcase = null;
          }
          _result = new ShowcaseWithGroups();
          // The groups list is stored in the map and set on the result before any group is loaded;
          // the helper later appends rows to this same list object. For example, showcase id 5
          // maps 5 to an empty list, and each landscape_group row with showcase_id 5 is then added
          // to it.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<GroupEntity> _tmpGroupsCollection = _collectionGroups.get(_tmpKey);
            if (_tmpGroupsCollection == null) {
              _tmpGroupsCollection = new ArrayList<GroupEntity>();
              _collectionGroups.put(_tmpKey, _tmpGroupsCollection);
            }
            _result.groups = _tmpGroupsCollection;
          }
          _result.showcase = _tmpShowcase;
        }
        // Called even when no row was found; an empty map makes the helper return at once.
        __fetchRelationshipgroupAslandscapeGroupYolibModelLandscapeCacheGroupEntity(_collectionGroups);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
  
  /**
   * Fills each list in the map with the landscape_group rows whose showcase_id equals that list's
   * key; keys and lists are never replaced, only appended to.
   */
  private void __fetchRelationshipgroupAslandscapeGroupYolibModelLandscapeCacheGroupEntity(
      final ArrayMap<Long, ArrayList<GroupEntity>> _map) {
    final Set<Long> __mapKeySet;
    __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits bound arguments, so large key sets are fetched in chunks of 999
    if (_map.size() > 999) {
      // Each chunk map holds the same list objects as the full map, so filling a chunk fills the
      // caller's lists. For example, 2500 keys are fetched as chunks of 999, 999 and 502, with the
      // last chunk sent after the loop.
      ArrayMap<Long, ArrayList<GroupEntity>> _tmpInnerMap = new ArrayMap<Long, ArrayList<GroupEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipgroupAslandscapeGroupYolibModelLandscapeCacheGroupEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<GroupEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipgroupAslandscapeGroupYolibModelLandscapeCacheGroupEntity(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`group_id`,`showcase_id`,`server_json`,`local_json` FROM `landscape_group` WHERE `showcase_id` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder per key, bound in key-set order starting at index 1; for 3 keys the clause
    // ends IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("showcase_id");
      // If the result has no showcase_id column, no groups are attached and the lists stay empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfShowcaseId = _cursor.getColumnIndexOrThrow("showcase_id");
      final int _cursorIndexOfServerInfo = _cursor.getColumnIndexOrThrow("server_json");
      final int _cursorIndexOfLocalInfo = _cursor.getColumnIndexOrThrow("local_json");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
          ArrayList<GroupEntity> _tmpRelation = _map.get(_tmpKey);
          // Rows whose showcase_id is not a key in the map are skipped.
          if (_tmpRelation != null) {
            final GroupEntity _item_1;
            _item_1 = new GroupEntity();
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.groupId = _cursor.getLong(_cursorIndexOfGroupId);
            _item_1.showcaseId = _cursor.getLong(_cursorIndexOfShowcaseId);
            _item_1.serverInfo = GroupEntityTypeConverter.serverGroupInfoFromString(_cursor.getString(_cursorIndexOfServerInfo));
            _item_1.localInfo = GroupEntityTypeConverter.localGroupInfoFromString(_cursor.getString(_cursorIndexOfLocalInfo));
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
