/*
 * Creates one process-wide Room database stored as "location.db" and hands it out. init() builds
 * the holder and the database once and logs how long the build took. geti().getDatabase() then
 * returns that same database.
 */
package yo.lib.model.location.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import app.runtime.AppLog;
import app.runtime.App;

@Deprecated
public class LocationDatabaseHolder {

    private static LocationDatabaseHolder outInstance;

    private LocationDatabase myDatabase;
    private Context myContext;

    private static final String LOG_TAG = "OptionsDatabaseHolder";

    private LocationDatabaseHolder() {
        myContext = App.getInstance().getContext();
    }

    /**
     * Returns null until init() has run, so callers of geti().getDatabase() need init() to have
     * been called first.
     */
    public static LocationDatabaseHolder geti() {
        return outInstance;
    }

    /**
     * Only the first call creates the holder and builds the database; later calls do nothing.
     */
    public static void init() {
        if (outInstance == null) {
            outInstance = new LocationDatabaseHolder();
            outInstance.initializeDatabase();
        }
    }

    private void initializeDatabase() {
        long time = System.currentTimeMillis();
        AppLog.infoFormat(LOG_TAG, "initializeDatabase: %s ...", "location.db");

        RoomDatabase.Builder<LocationDatabase> builder = Room.databaseBuilder(myContext, LocationDatabase.class, "location.db");
        myDatabase = builder.build();

        AppLog.infoFormat(LOG_TAG, "initializeDatabase: finished in time %d ms",
                System.currentTimeMillis() - time);
    }

    public LocationDatabase getDatabase() {
        return myDatabase;
    }
}
