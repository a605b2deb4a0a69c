/*
 * Implements LandscapeDao directly against the Room database. insertAll binds each entity's eight
 * fields into one INSERT OR REPLACE statement inside a transaction. getAll walks a cursor over
 * every landscape row and rebuilds the entities. Booleans are stored as 1 or 0, and the two
 * orientation infos as JSON text through LandscapeInfoEntityConverter.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LandscapeDao_Impl implements LandscapeDao {
	private final RoomDatabase db;

	private final EntityInsertionAdapter insertionAdapter;

	public LandscapeDao_Impl(RoomDatabase db) {
		this.db = db;
		// The adapter holds the insert statement; bind fills it once per entity, with placeholders
		// 1 to 8 in the column order of createQuery.
		this.insertionAdapter = new EntityInsertionAdapter<LandscapeInfoEntity>(db) {
			@Override
			public String createQuery() {
				// OR REPLACE means an entity whose landscape_id already exists overwrites that row
				// rather than failing.
				return "INSERT OR REPLACE INTO `landscape`(`landscape_id`,`is_new`,`is_notified`,`is_reload_pending`,`timestamp`,`portrait_info`,`landscape_info`,`files_expiration_gmt`) VALUES (?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, LandscapeInfoEntity value) {
				// A null id binds as SQL NULL instead of throwing here.
				if (value.landscapeId == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.landscapeId);
				}
				final int _tmp;
				// SQLite has no boolean type, so true is stored as 1 and false as 0; getAll reads
				// any nonzero value back as true.
				_tmp = value.isNew ? 1 : 0;
				stmt.bindLong(2, _tmp);
				final int _tmp_1;
				_tmp_1 = value.isNotified ? 1 : 0;
				stmt.bindLong(3, _tmp_1);
				final int _tmp_2;
				_tmp_2 = value.isReloadPending ? 1 : 0;
				stmt.bindLong(4, _tmp_2);
				stmt.bindLong(5, value.timestamp);
				final String _tmp_3;
				// The converter returns null when the info has no transform, which is stored as
				// NULL; reading NULL back gives an empty OrientationInfo.
				_tmp_3 = LandscapeInfoEntityConverter.stringFromOrientationInfo(value.portraitOrientationInfo);
				if (_tmp_3 == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, _tmp_3);
				}
				final String _tmp_4;
				_tmp_4 = LandscapeInfoEntityConverter.stringFromOrientationInfo(value.landscapeOrientationInfo);
				if (_tmp_4 == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, _tmp_4);
				}
				stmt.bindLong(8, value.filesExpirationGmt);
			}
		};
	}

	@Override
	public void insertAll(LandscapeInfoEntity... landscapeInfoList) {
		// The transaction makes the batch atomic: setTransactionSuccessful is reached only if
		// every insert succeeds, and endTransaction in finally then commits, or rolls back
		// otherwise.
		db.beginTransaction();
		try {
			insertionAdapter.insert(landscapeInfoList);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<LandscapeInfoEntity> getAll() {
		final String _sql = "SELECT * FROM landscape";
		// Zero bind arguments, since the query has no placeholders.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		final Cursor _cursor = db.query(_statement);
		try {
			// Column positions are looked up once by name, so the loop does not depend on the
			// table's column order; a missing column throws.
			final int _cursorIndexOfLandscapeId = _cursor.getColumnIndexOrThrow("landscape_id");
			final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
			final int _cursorIndexOfIsNotified = _cursor.getColumnIndexOrThrow("is_notified");
			final int _cursorIndexOfIsReloadPending = _cursor.getColumnIndexOrThrow("is_reload_pending");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfPortraitInfo = _cursor.getColumnIndexOrThrow("portrait_info");
			final int _cursorIndexOfLandscapeInfo = _cursor.getColumnIndexOrThrow("landscape_info");
			final int _cursorIndexOfFilesExpirationGmt = _cursor.getColumnIndexOrThrow("files_expiration_gmt");
			final List<LandscapeInfoEntity> _result = new ArrayList<LandscapeInfoEntity>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final LandscapeInfoEntity _item;
				_item = new LandscapeInfoEntity();
				final String _tmpLandscapeId;
				_tmpLandscapeId = _cursor.getString(_cursorIndexOfLandscapeId);
				_item.landscapeId = _tmpLandscapeId;
				final boolean _tmpIsNew;
				_tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
				_item.isNew = _tmpIsNew;
				final boolean _tmpIsNotified;
				_tmpIsNotified = _cursor.getInt(_cursorIndexOfIsNotified) != 0;
				_item.isNotified = _tmpIsNotified;
				final boolean _tmpIsReloadPending;
				_tmpIsReloadPending = _cursor.getInt(_cursorIndexOfIsReloadPending) != 0;
				_item.isReloadPending = _tmpIsReloadPending;
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.timestamp = _tmpTimestamp;
				final LandscapeInfo.OrientationInfo _tmpPortraitOrientationInfo;
				final String _tmp;
				_tmp = _cursor.getString(_cursorIndexOfPortraitInfo);
				_tmpPortraitOrientationInfo = LandscapeInfoEntityConverter.orientationInfoFromString(_tmp);
				_item.portraitOrientationInfo = _tmpPortraitOrientationInfo;
				final LandscapeInfo.OrientationInfo _tmpLandscapeOrientationInfo;
				final String _tmp_1;
				_tmp_1 = _cursor.getString(_cursorIndexOfLandscapeInfo);
				_tmpLandscapeOrientationInfo = LandscapeInfoEntityConverter.orientationInfoFromString(_tmp_1);
				_item.landscapeOrientationInfo = _tmpLandscapeOrientationInfo;
				final long _tmpFilesExpirationGmt;
				_tmpFilesExpirationGmt = _cursor.getLong(_cursorIndexOfFilesExpirationGmt);
				_item.filesExpirationGmt = _tmpFilesExpirationGmt;
				_result.add(_item);
			}
			return _result;
		} finally {
			// The cursor is closed and the statement released even if a read or a conversion
			// throws.
			_cursor.close();
			_statement.release();
		}
	}
}
