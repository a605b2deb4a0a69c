/*
 * Maps one row of landscape_showcase, keyed by id. The version time is kept as text in the
 * timestamp column, and the DAO stores the boolean as an integer 1 or 0.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

@Entity(tableName = "landscape_showcase", primaryKeys = "id")
public class ShowcaseEntity {
    @ColumnInfo(name = "id") public long id;
    @NonNull
    @ColumnInfo(name = "timestamp") public String versionTimestamp;
    @ColumnInfo(name = "group_count") public int groupCount;
    @ColumnInfo(name = "is_first_load") public boolean isFirstLoad;
    @ColumnInfo(name = "version_check_timestamp") public long versionCheckTimestamp;
}
