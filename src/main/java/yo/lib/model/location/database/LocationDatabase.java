/*
 * Deprecated Room database at schema version 1 whose only entity is LocationEntity; Room supplies
 * locationDao.
 */
package yo.lib.model.location.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Deprecated
@Database(entities = {LocationEntity.class}, version = 1)
abstract public class LocationDatabase extends RoomDatabase {
    abstract public LocationDao locationDao();
}
