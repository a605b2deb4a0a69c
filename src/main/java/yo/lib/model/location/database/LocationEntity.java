/*
 * Maps one row of the `location` table, keyed by locationId, with the LocationInfo stored in the
 * json column through the @TypeConverters class.
 */
package yo.lib.model.location.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import yo.lib.model.location.LocationInfo;

@Entity(tableName = "location", primaryKeys = { "locationId" },
        indices = {@Index(value = "locationId", unique = true)})
@TypeConverters({EntityTypeConverter.class})
public class LocationEntity {

    @NonNull
    // location id
    @ColumnInfo(name = "locationId")
    public String locationId;

    @NonNull
    @ColumnInfo(name = "json")
    public LocationInfo locationInfo;

    // Not stored; LocationRepository sets it on an info change and clears it when picking entities
    // to save.
    @Ignore
    public boolean savePending;

}
