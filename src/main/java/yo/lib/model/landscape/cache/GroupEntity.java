/*
 * Room row in landscape_group that holds one server group and its local state, both stored as JSON
 * text through GroupEntityTypeConverter. Each row points to a landscape_showcase row by
 * showcase_id and is deleted along with that showcase.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;

@Entity(tableName = "landscape_group",
		foreignKeys = @ForeignKey(
			entity = ShowcaseEntity.class,
			parentColumns = "id",
			childColumns = "showcase_id",
			onDelete = ForeignKey.CASCADE),
		indices = {
			@Index(value = {"showcase_id"}, name = "idx_showcase_id"),
			@Index(value = {"group_id"}, name = "idx_group_id", unique = true)})
@TypeConverters({GroupEntityTypeConverter.class})
public class GroupEntity {

	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "id")
	public int id;

	@ColumnInfo(name = "showcase_id")
	public long showcaseId;

	// Has a unique index, so a second row with the same group_id conflicts; a REPLACE insert then
	// overwrites the old row.
	@ColumnInfo(name = "group_id")
	public long groupId;

	@ColumnInfo(name = "server_json")
	@NonNull
	public ServerGroupInfo serverInfo;

	@ColumnInfo(name = "local_json")
	@NonNull
	public LocalGroupInfo localInfo;
}
