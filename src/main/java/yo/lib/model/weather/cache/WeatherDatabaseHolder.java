/*
 * Builds the weather database on first call and keeps its DAO for the whole process. The method is
 * synchronized, so concurrent first calls build it only once.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.room.Room;

import app.runtime.App;
import app.runtime.AppLog;

/**
 * Opens weather.db on first use and hands out its DAO. Room opens the file on the first query,
 * so callers query from a worker thread.
 */
public class WeatherDatabaseHolder {
	private static WeatherDao ourDao;

	public static synchronized WeatherDao geti() {
		if (ourDao == null) {
			AppLog.debug("WeatherDatabaseHolder, opening weather.db");
			WeatherDatabase database = Room.databaseBuilder(App.getInstance().getContext(), WeatherDatabase.class, "weather.db").build();
			ourDao = database.weatherDao();
		}
		return ourDao;
	}
}
