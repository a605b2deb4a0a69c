/*
 * Room access to the weather cache table. It reads all rows, finds one row by location, request
 * and provider, writes with replace on conflict, and deletes given rows.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface WeatherDao {

    /**
     * Returns every row at once, with no filter and no order.
     */
    @Query("SELECT * FROM weather")
    List<WeatherCacheEntity> getAll();

    /**
     * A missing provider is stored as "", so callers pass "" rather than null.
     */
    @Query("SELECT * FROM weather WHERE locationId LIKE :locationId AND requestId LIKE :requestId AND internalProviderId LIKE :providerId LIMIT 1")
    WeatherCacheEntity getEntity(String locationId, String requestId, String providerId);

    /**
     * A row with the same location, request and provider is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(WeatherCacheEntity... nodes);

    @Delete
    void deleteAll(WeatherCacheEntity... nodes);
}
