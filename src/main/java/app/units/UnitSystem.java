/*
 * Describes one unit system: a map from aspect to unit id, a pressure level and a display name,
 * with saving to and loading from JSON. Changes from putUnit, from setPressureLevel and from the
 * aspect entries in fromJson call validator.defer(). The validator wraps a ValidateTask that
 * dispatches this system's eventDispatcher, and validate() runs it at once through runNow.
 */
package app.units;

import app.json.JsonUtil;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.thread.DeferredFunction;
import rs.lib.util.GeneralUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitSystem {

    /**
     * Field initializers run before the constructor body, so the DeferredFunction built there
     * receives a non-null task.
     */
    private Runnable validateTask = new ValidateTask(this);

    private String id;
    private String name;
    private HashMap<String, String> units;
    /**
     * Default pressure level; fromJson also falls back to it, except for the "russia" system.
     */
    private String pressureLevel = "sea";
    private DeferredFunction validator;

    public Signal eventDispatcher;

    public UnitSystem(String id, String name, HashMap<String, String> units) {
        this.id = id;
        this.name = name;
        this.units = units;
        this.validator = new DeferredFunction(validateTask, "UnitSystem.validate()");
        eventDispatcher = new Signal();
    }

    public void putUnit(String aspect, String unit) {
        units.put(aspect, unit);
        validator.defer();
    }

    /**
     * Writes an "aspect" array of id and unit objects and a "pressureLevel" object with a "value"
     * key, the shape that fromJson reads back; a null target writes nothing.
     */
    public void toJson(JSONObject outJson) throws JSONException {
        if (outJson == null) return;
        JSONObject json;
        JSONArray array = new JSONArray();
        outJson.put("aspect", array);
        String unit;
        for (String aspect : units.keySet()) {
            unit = units.get(aspect);
            json = new JSONObject();
            JsonUtil.putString(json,"id", aspect);
            JsonUtil.putString(json,"unit", unit);
            array.put(json);
        }
        json = new JSONObject();
        JsonUtil.putString(json,"value", pressureLevel);
        outJson.put("pressureLevel", json);
    }

    public String getDisplayName() {
        // The USA system is shown as "Imperial (USA)" only when the system locale's language is
        // English; every other system shows its name.
        if ("USA".equals(name) && "en".equals(RsLocale.languageOf(RsLocale.getSystemLocale()))) {
            return "Imperial (USA)";
        }

        return name;
    }

    public String getPressureLevel() {
        return pressureLevel;
    }


    public boolean isShowPlusSign() {
        // A plus sign is shown only for Celsius temperatures under a Cyrillic locale.
        return RsLocale.isCyrillic() && "c".equals(getUnit("temperature"));
    }

    /**
     * Temperatures of this system are shown with a degree sign (Celsius, Fahrenheit).
     */
    public boolean hasDegreeSign() {
        String unit = getUnit("temperature");
        return "c".equals(unit) || "f".equals(unit);
    }

    /**
     * Temperatures in Celsius.
     */
    public boolean isMetric() {
        return "c".equals(getUnit("temperature"));
    }

    @Override
    public String toString() {
        String s = "";
        // Entries come in HashMap order, not insertion order.
        for (String aspect : units.keySet()) {
            s += aspect + "=" + units.get(aspect) + "\n";
        }
        s += "pressureLevel=" + this.pressureLevel + "\n";
        s += "showPlusSign=" + this.isShowPlusSign();
        return s;
    }

    /**
     * An unknown aspect is logged and returns null, which callers such as
     * UnitManager.formatValueInUnit pass on as the unit.
     */
    public String getUnit(String aspect) {
        String unit = units.get(aspect);
        if (unit == null) {
            AppLog.error("UnitSystem.getUnit(), aspect not found, id=" + aspect);
        }
        return unit;
    }

    //!returns false if json is null.
    public boolean fromJson(JSONObject json) throws JSONException {

        if (json == null) return false;

        // Replaces the map rather than merging into it, so aspects absent from the JSON are gone
        // afterwards.
        units = new HashMap<>();
        JSONObject unitJson;
        JSONArray array = JsonUtil.toArray(json.get("aspect"));
        for (int i=0; i < array.length(); i++) {
            unitJson = array.getJSONObject(i);
            String aspect = JsonUtil.getString(unitJson,"id");
            String unit = JsonUtil.getString(unitJson,"unit");
            units.put(aspect, unit);
            // Called once per aspect entry; an empty array triggers no call, and the pressure
            // level below is assigned without one.
            validator.defer();
        }
        JSONObject pressureLevelJson = JsonUtil.getObject(json, "pressureLevel");
        pressureLevel = JsonUtil.getString(pressureLevelJson, "value");
        // Mirrors initSystems: "russia" defaults to "location" and every other system to "sea".
        if (pressureLevel == null) {
            pressureLevel = "sea";
            if ("russia".equals(id)) {
                pressureLevel = "location";
            }
        }
        return true;
    }

    public void setPressureLevel(String value) {
        // Setting the same value, null included, returns before validator.defer() is called.
        if (GeneralUtils.equalsNullSafe(pressureLevel, value)) {
            return;
        }
        validator.defer();
        pressureLevel = value;
    }

    public String getId() {
        return id;
    }

    public void validate() {
        // Runs the validation task immediately through the DeferredFunction, which dispatches
        // eventDispatcher.
        validator.runNow();
    }
}
