/*
 * Room type converters that store a LocationInfo as the JSON text produced by its writeJson, and
 * rebuild it through readJson.
 */
package yo.lib.model.location.database;

import android.arch.persistence.room.TypeConverter;

import app.runtime.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.location.LocationInfo;

public class EntityTypeConverter {

    @TypeConverter
    public static LocationInfo locationInfoFromString(String string) {
        try {
            JSONObject json = new JSONObject(string);
            LocationInfo info = new LocationInfo(null);
            info.readJson(json);
            return info;
        } catch (JSONException e) {
            AppLog.logException(e);
        }
        return null;
    }

    @TypeConverter
    public static String stringFromLocationInfo(LocationInfo info) {
        // info must not be null, since writeJson is called on it directly.
        JSONObject json = new JSONObject();
        info.writeJson(json);
        return json.toString();
    }
}
