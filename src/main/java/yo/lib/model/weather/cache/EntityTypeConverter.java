/*
 * Room type converters that turn weather cache entity fields to and from strings: download times
 * as GMT text, loader errors as a JSON object with an id and a message, raw JSON objects, and
 * weather models serialized through their own writeJson and readJson. Most of the converters map
 * null or empty input to null.
 */
package yo.lib.model.weather.cache;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import app.json.JsonUtil;
import app.runtime.AppLog;
import app.runtime.LoaderError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;

public class EntityTypeConverter {
	
	private static final String KEY_ID = "id";
	private static final String KEY_MESSAGE = "message";
	
	

	@TypeConverter
	public static long downloadTimeFromString (String value) {
		long gmt = TimeUtil.parseGmt(value);
		// A parse result of 0 is returned at once, skipping the future-time check below.
		if (gmt == 0) return 0;
		long here = TimeUtil.now();
		// Times later than now are clamped to the current time, so a skewed clock can't make an
		// entry look newer than it is; the logged delta is negative, e.g. a time 5000 ms ahead
		// logs delta = -5s.
		if (gmt > here) {
			AppLog.error("WeatherCacheNodeAccess, downloadTime is in the future, " + "delta = " + (here - gmt)/1000 + "s");
			gmt = TimeUtil.now();
		}
		
		return gmt;
	}


	@TypeConverter
	public static String downloadTimeToString (long value) {
		return TimeUtil.formatGmt(value);
	}
	

	@TypeConverter
	public static String errorToString(LoaderError value) {
		if (value == null) return null;
		// Code and message go under the id and message keys, the same keys fromString reads back.
		Map map = new HashMap();
		map.put(KEY_ID, value.getCode());
		map.put(KEY_MESSAGE, value.getMessage());
		JSONObject json = new JSONObject(map);
		return json.toString();
	}
	

	@TypeConverter
	public static LoaderError fromString (String value) {
		if (TextUtils.isEmpty(value)) return null;
		try {
			JSONObject json = new JSONObject(value);
			// getString throws when either key is missing, and the catch turns that into a null
			// error.
			String id = json.getString(KEY_ID);
			String message = json.getString(KEY_MESSAGE);
			return new LoaderError(id, message);
		}
		catch (JSONException e) {
			return null;
		}
	}
	


	@TypeConverter
	public static JSONObject jsonFromString(String value) {
		if (TextUtils.isEmpty(value)) return null;
		JSONObject result;
		try {
			result = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
			GeneralUtils.throwIfDebug(e);
			result = new JSONObject();
		}
		
		return result;
	}


	@TypeConverter
	public static String jsonToString(JSONObject json) {
		if (json == null) return null;
		return json.toString();
	}


	@TypeConverter
	public static String stringFromWeatherModel (WeatherModel value) {
		if (value == null) return null;
		JSONObject json = new JSONObject();
		value.writeJson(json);
		return json.toString();
	}


	@TypeConverter
	public static WeatherModel weatherModelFromString (String value) {
		JSONObject json = JsonUtil.parseObject(value);
		if (json == null) return null;
		// The model type isn't stored, so it is inferred: JSON holding an intervals object is read
		// as a forecast, and anything else as current weather.
		boolean forecast = JsonUtil.getObject(json, "intervals") != null;
		WeatherModel result;
		if (forecast) {
			result = new ForecastWeatherModel();
		}
		else {
			result = new CurrentWeatherModel();
		}
		
		result.readJson(json);
		return result;
	}

}
