/*
 * Declares the Room database kept in options.db, which holds the location, landscape showcase,
 * landscape group, landscape and appdata file tables at schema version 4, and keeps one
 * process-wide instance of it. Callers must call init once before geti, which returns null until
 * then; a second init throws Error. Opening an older file runs the registered migrations in
 * sequence up to version 4, and the concrete subclass then checks that each migrated table matches
 * the expected schema.
 */
package yo.lib.model.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import app.runtime.App;
import app.runtime.AppLog;

import yo.lib.model.appdata.AppdataDao;
import yo.lib.model.appdata.AppdataFileEntity;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.LandscapeInfoEntity;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.location.database.LocationDao;
import yo.lib.model.location.database.LocationEntity;

/**
 * The entity list and version must agree with the tables the subclass creates and validates;
 * raising the version without a migration from the previous number makes Room refuse an existing
 * file.
 */
@Database(entities = {LocationEntity.class, ShowcaseEntity.class, GroupEntity.class, LandscapeInfoEntity.class, AppdataFileEntity.class}, version = 4)
public abstract class OptionsDatabase extends RoomDatabase {
	public abstract LocationDao locationDao();

	public abstract ShowcaseDao showcaseDao();

	public abstract LandscapeDao landscapeDao();

	public abstract AppdataDao appdataDao();

	private static final String LOG_TAG = "OptionsDatabase";
	// Set only by initializeDatabase, so it stays null until init has run.
	private static OptionsDatabase ourInstance;

	public static OptionsDatabase geti() {
		return ourInstance;
	}

	public static void init() {
		// Prevents a second Room instance from being built over the same file.
		if (ourInstance != null) {
			throw new Error("Already initialized");
		}
		initializeDatabase();
	}

	private static void initializeDatabase() {
		long start = System.currentTimeMillis();
		String path = "options.db";
		AppLog.infoFormat(LOG_TAG, "initializeDatabase: %s ...", path);
		// Room chains migrations by their start and end versions, so a version 1 file passes
		// through 1→2, 2→3 and 3→4 in that order, while a version 3 file runs only 3→4.
		ourInstance = Room.databaseBuilder(App.getInstance().getContext(), OptionsDatabase.class, path)
			.addMigrations(OptionsDatabase.MIGRATION_1_2)
			.addMigrations(OptionsDatabase.MIGRATION_2_3)
			.addMigrations(OptionsDatabase.MIGRATION_3_4)
			.build();
		AppLog.infoFormat(LOG_TAG, "initializeDatabase: finished in time %d ms", System.currentTimeMillis() - start);
	}

	/**
	 * Adds the landscape showcase and group cache tables.
	 */
	private final static Migration MIGRATION_1_2 = new Migration(1, 2) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE landscape_showcase (id INTEGER NOT NULL, timestamp TEXT NOT NULL, group_count INTEGER NOT NULL, is_first_load INTEGER NOT NULL, version_check_timestamp INTEGER NOT NULL, PRIMARY KEY(`id`))");
			// The ON DELETE CASCADE only takes effect because the subclass turns on foreign keys
			// each time the database opens.
			database.execSQL("CREATE TABLE landscape_group (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, showcase_id INTEGER NOT NULL, server_json TEXT NOT NULL, local_json TEXT NOT NULL, FOREIGN KEY (showcase_id) REFERENCES landscape_showcase (id)  ON DELETE CASCADE)");
			database.execSQL("CREATE INDEX idx_showcase_id ON landscape_group (showcase_id)");
			// The unique index lets a given group_id appear in only one row, across all showcases.
			database.execSQL("CREATE UNIQUE INDEX idx_group_id ON landscape_group (group_id)");
		}
	};

	// Creates the landscape table; portrait_info and landscape_info are left nullable, and the
	// subclass's validation expects exactly that.
	private final static Migration MIGRATION_2_3 = new Migration(2, 3) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE IF NOT EXISTS landscape (landscape_id TEXT NOT NULL, is_new INTEGER NOT NULL, is_notified INTEGER NOT NULL, is_reload_pending INTEGER NOT NULL, timestamp INTEGER NOT NULL, portrait_info TEXT, landscape_info TEXT, files_expiration_gmt INTEGER NOT NULL, PRIMARY KEY(landscape_id))");
		}
	};

	private final static Migration MIGRATION_3_4 = new Migration(3, 4) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE IF NOT EXISTS appdata_files (file_path TEXT NOT NULL, expiration_gmt TEXT NOT NULL, PRIMARY KEY(file_path))");
			// The index name must be exactly index_appdata_files_file_path, since validation
			// compares index names as well as columns.
			database.execSQL("CREATE UNIQUE INDEX index_appdata_files_file_path ON appdata_files (file_path)");
		}
	};
}
