/*
 * Room database declaration whose weatherDao() gives access to the cached weather table.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * Schema version 1 with the single weather table; changing the entity needs a version bump and a
 * migration.
 */
@Database(entities = {WeatherCacheEntity.class}, version = 1)
public abstract class WeatherDatabase extends RoomDatabase {
	public abstract WeatherDao weatherDao();
}
