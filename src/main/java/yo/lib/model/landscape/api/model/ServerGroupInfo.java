/*
 * Gson shape of one showcase group: its id, name, premium flag and the landscapes it holds.
 */
package yo.lib.model.landscape.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerGroupInfo {
	@SerializedName("id")
	public long id;
	@SerializedName("name")
	public String name;
	@SerializedName("isPremium")
	public boolean isPremium;
	@SerializedName("landscapes")
	public List<ServerLandscapeInfo> landscapes;
}
