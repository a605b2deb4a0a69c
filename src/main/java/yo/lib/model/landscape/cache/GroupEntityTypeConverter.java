/*
 * Room converters that store a group's server info and local info as JSON text and read them back
 * with Gson.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.TypeConverter;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;
import yo.lib.utils.GsonUtils;

public class GroupEntityTypeConverter {
	@TypeConverter
	public static String stringFromServerGroupInfo(ServerGroupInfo value) {
		return new Gson().toJson(value);
	}

	@TypeConverter
	@Nullable
	public static ServerGroupInfo serverGroupInfoFromString(String value) {
		// Marked nullable, so a stored value may come back as null; callers reading serverInfo or
		// localInfo should allow for it.
		return GsonUtils.fromJson(value, ServerGroupInfo.class);
	}

	@TypeConverter
	public static String stringFromLocalGroupInfo(LocalGroupInfo value) {
		return new Gson().toJson(value);
	}

	@TypeConverter
	@Nullable
	public static LocalGroupInfo localGroupInfoFromString(String value) {
		return GsonUtils.fromJson(value, LocalGroupInfo.class);
	}
}
