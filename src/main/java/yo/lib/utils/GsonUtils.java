package yo.lib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.runtime.AppLog;

/**
 * Utility methods to deserialize JSON strings into objects.
 * Errors are logged and null is returned.
 */
public class GsonUtils {

	/**
	 * Any exception from parsing is logged and swallowed, so callers get null on bad JSON as well
	 * as on null or empty input.
	 */
	public static <T> T fromJson(String json, Class<T> type){
		T t = null;
		try {
			t = new Gson().fromJson(json, type);		
		}
		catch (Exception err){
			AppLog.logException(err);
		}
		return t;
	}	
	
	/**
	 * Use this overload for generic types such as lists, whose element type a plain Class cannot
	 * carry.
	 */
	public static <T> T fromJson(String json, TypeToken<T> typeToken){
		T t = null;
		try {
			t = new Gson().fromJson(json, typeToken.getType());			
		}
		catch (Exception err){
			AppLog.logException(err);
		}
		return t;
	}
}
