/*
 * Room row in the landscape table, keyed by landscape_id. It holds per-landscape flags, a
 * timestamp, a files expiration value and the portrait and landscape framing, stored as JSON.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

@Entity(tableName = "landscape",
		primaryKeys = "landscape_id")
@TypeConverters({LandscapeInfoEntityConverter.class})
public class LandscapeInfoEntity {

	@ColumnInfo(name = "landscape_id")
	@NonNull
	public String landscapeId;

	@ColumnInfo(name = "is_new")
	public boolean isNew;

	// Defaults to true, so a new entity counts as notified unless it is set otherwise.
	@ColumnInfo(name = "is_notified")
	public boolean isNotified = true;

	@ColumnInfo(name = "is_reload_pending")
	public boolean isReloadPending;

	@ColumnInfo(name = "timestamp")
	public long timestamp;

	// Starts as an empty OrientationInfo rather than null, because the converter reads
	// value.transform directly.
	@ColumnInfo(name = "portrait_info")
	public LandscapeInfo.OrientationInfo portraitOrientationInfo = new LandscapeInfo.OrientationInfo();

	@ColumnInfo(name = "landscape_info")
	public LandscapeInfo.OrientationInfo landscapeOrientationInfo = new LandscapeInfo.OrientationInfo();

	@ColumnInfo(name = "files_expiration_gmt")
	public long filesExpirationGmt;
}
