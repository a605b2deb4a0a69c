/*
 * Plain Gson model whose SerializedName keys are the stored JSON names, so a field can be renamed
 * without breaking stored data but a key cannot.
 */
package yo.lib.model.landscape;

import com.google.gson.annotations.SerializedName;

/**
 * What the device knows about a showcase group beyond the server's data: when it first appeared
 * here and whether the user was told about it. Stored as JSON by Gson.
 */
public class LocalGroupInfo {
	/**
	 * When the group was first seen as new, ms
	 */
	@SerializedName("timestamp")
	public long timestamp;
	@SerializedName("isNew")
	public boolean isNew;
	@SerializedName("isNotified")
	public boolean isNotified;
}
