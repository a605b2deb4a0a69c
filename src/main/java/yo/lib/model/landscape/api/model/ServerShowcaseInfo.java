/*
 * Gson shape of the showcase response: a version timestamp string, the total group count and the
 * returned groups.
 */
package yo.lib.model.landscape.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerShowcaseInfo {
	@SerializedName("versionTimestamp")
	public String versionTimestamp;
	@SerializedName("totalGroupCount")
	public int totalGroupCount;
	@SerializedName("groups")
	public List<ServerGroupInfo> groups;
}
