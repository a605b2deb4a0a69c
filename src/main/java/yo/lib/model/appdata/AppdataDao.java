/*
 * Room DAO for the appdata_files table. It inserts a row (replacing any row that has the same
 * key), deletes a row and lists every row.
 */
package yo.lib.model.appdata;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface AppdataDao {
    /**
     * REPLACE means that inserting an existing file_path overwrites that row's expiration instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppdataFileEntity entity);

    @Delete
    void delete(AppdataFileEntity entity);

    @Query("SELECT * from appdata_files")
    public List<AppdataFileEntity> getAllFileEntities();
}
