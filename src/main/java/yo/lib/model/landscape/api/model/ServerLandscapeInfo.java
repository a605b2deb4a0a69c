/*
 * Gson shape of one landscape in a group; isPremium is a boxed Boolean, so it stays null when
 * absent.
 */
package yo.lib.model.landscape.api.model;

import com.google.gson.annotations.SerializedName;

public class ServerLandscapeInfo {
	@SerializedName("id")
	public int id;
	@SerializedName("version")
	public int version;
	@SerializedName("name")
	public String name;
	@SerializedName("isPremium")
	public Boolean isPremium;
}
