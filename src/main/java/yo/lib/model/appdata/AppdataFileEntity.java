/*
 * One row of appdata_files: a file path and its expiration moment, stored as a TimeUtil GMT
 * string.
 */
package yo.lib.model.appdata;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.support.annotation.NonNull;

/**
 * file_path is both the primary key and a unique index, so each path has at most one row.
 */
@Entity(
        tableName = "appdata_files"
        , primaryKeys = "file_path"
        , indices = {@Index(value = "file_path", unique = true)}
)
public class AppdataFileEntity {
    @ColumnInfo(name = "file_path")
    @NonNull
    public String filePath;

    @ColumnInfo(name = "expiration_gmt")
    @NonNull
    public String expirationGmt;
}
