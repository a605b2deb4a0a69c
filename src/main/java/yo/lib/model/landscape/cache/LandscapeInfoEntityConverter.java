/*
 * Converts landscape data to and from text for Room. A map of string keys to long timestamps is
 * stored as Gson JSON, and an OrientationInfo's transform as a small JSON object holding scale and
 * a pan point. Reading is lenient: empty text gives an empty map or an OrientationInfo with no
 * transform, and unparsable map text also falls back to an empty map.
 */
package yo.lib.model.landscape.cache;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.runtime.AppLog;
import app.display.Point2;
import app.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.utils.GsonUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeTransform;

public class LandscapeInfoEntityConverter {

	@TypeConverter
	public static String stringFromTimestampMap(Map<String, Long> value) {
		Gson gson = new Gson();
		return gson.toJson(value, new TypeToken<HashMap<String, Long>>(){}.getType());
	}

	@TypeConverter
	public static String stringFromOrientationInfo(LandscapeInfo.OrientationInfo value) {
		// With no transform the result is null, which the DAO stores as NULL.
		LandscapeTransform transform = value.transform;
		JSONObject object = new JSONObject();
		if (transform == null) {
			return null;
		}
		JsonUtil.putDouble(object, "scale", transform.scale);
		JSONObject panJo = JsonUtil.recreateObject(object, "pan");
		// Pan is rounded to whole numbers, so x 12.6 becomes 13 and y -3.4 becomes -3; any
		// fractional pan is lost on a round trip.
		JsonUtil.putInt(panJo, "x", Math.round(transform.pan.x));
		JsonUtil.putInt(panJo, "y", Math.round(transform.pan.y));
		return object.toString();
	}

	@TypeConverter
	public static Map<String, Long> timestampMapToFromString(String value) {
		HashMap<String, Long> map = new HashMap<String, Long>();
		if (TextUtils.isEmpty(value)) {
			return map;
		}
		map = GsonUtils.fromJson(value, new TypeToken<HashMap<String, Long>>(){});
		if (map == null) {
			map = new HashMap<String, Long>();
		}
		return map;
	}

	@TypeConverter
	public static LandscapeInfo.OrientationInfo orientationInfoFromString(String value) {
		LandscapeInfo.OrientationInfo orientationInfo = new LandscapeInfo.OrientationInfo();
		if (TextUtils.isEmpty(value)) {
			return orientationInfo;
		}
		try {
			JSONObject object = new JSONObject(value);
			LandscapeTransform transform = new LandscapeTransform();
			orientationInfo.transform = transform;
			JSONObject jo = JsonUtil.getObject(object, "pan");
			orientationInfo = new LandscapeInfo.OrientationInfo();
			transform.pan = new Point2(JsonUtil.getInt(jo, "x"), JsonUtil.getInt(jo, "y"));
			transform.scale = JsonUtil.getFloat(object, "scale");
			orientationInfo.transform = transform;
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return orientationInfo;
	}
}
