/*
 * Room access to the landscape table: reads every row, and inserts rows in one transaction,
 * replacing any row with the same landscape_id.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;

import java.util.List;

@Dao
public interface LandscapeDao {
	@Query("SELECT * FROM landscape")
	List<LandscapeInfoEntity> getAll();

	@Transaction
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(LandscapeInfoEntity... landscapeInfoList);
}
