/*
 * Room data-access interface for the location table, whose rows pair a locationId with a json
 * column holding the serialized LocationInfo.
 */
package yo.lib.model.location.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LocationDao {

    @Query("SELECT * FROM location")
    List<LocationEntity> getAll();

    @Query("SELECT COUNT(locationId) FROM location")
    int getCount();

    /**
     * LIKE treats % and _ in the id as wildcards and ignores ASCII case. LIMIT 1 keeps only the
     * first match.
     */
    @Query("SELECT * FROM location WHERE locationId LIKE :locationId LIMIT 1")
    LocationEntity getEntity(String locationId);

    /**
     * A row that conflicts with an inserted entity is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(LocationEntity... entities);

    @Delete
    void delete(LocationEntity... entities);

    @Query("DELETE FROM location")
    int deleteAll();
}
