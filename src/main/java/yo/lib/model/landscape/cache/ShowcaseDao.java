/*
 * Room access to landscape_showcase: reads the first showcase with its groups, inserts showcases
 * or groups while replacing conflicting rows, deletes all showcases, and updates single rows.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

@Dao
public interface ShowcaseDao {
	@Transaction
	@Query("SELECT * FROM landscape_showcase ORDER BY 'id' LIMIT 1")
	ShowcaseWithGroups getShowcaseWithGroups();

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	@Transaction
	void insertAll(ShowcaseEntity... showcase);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	@Transaction
	void insertAll(GroupEntity... groups);

	/**
	 * Deleting showcases also removes their landscape_group rows through the cascading foreign
	 * key.
	 */
	@Query("DELETE FROM landscape_showcase")
	@Transaction
	void deleteAll();

	@Update
	void update(ShowcaseEntity showcase);

	@Update
	void update(GroupEntity group);
}
