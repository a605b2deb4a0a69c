/*
 * Owns the predefined unit systems, tracks the current one and formats stored values for display.
 * Values come in the units of the "cwf" system and are converted to the current system's unit or
 * to an explicit one, then rounded with the PrecisionTable and given a sign and a label. A
 * SystemChangeListener is kept on the current system only and re-dispatches that system's changes
 * through this manager's eventDispatcher, which also fires when the current system is switched.
 */
package app.units;

import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.GeneralUtils;
import rs.lib.util.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UnitManager {

    private static UnitManager instance;

    public Signal eventDispatcher;

    private ArrayList<UnitSystem> unitSystems;
    private HashMap<String, UnitSystem> systemsById;
    private UnitSystem currentSystem;
    /**
     * Default system until setCurrentSystem picks another.
     */
    private String currentSystemId = "us";
    private PrecisionTable precisionTable;
    private EventListener listener = new SystemChangeListener(this);

    public UnitManager() {
        // The systems must exist before the lookup of the default system below, which needs the
        // "us" entry.
        initSystems();
        precisionTable = new PrecisionTable();
        // The listener is attached to the default system as soon as it is set.
        currentSystem = systemsById.get(currentSystemId);
        currentSystem.eventDispatcher.add(listener);
        eventDispatcher = new Signal();
    }

    /**
     * Lazily creates one shared manager on the first call.
     */
    public static UnitManager getInstance() {
        if (instance == null) {
            instance = new UnitManager();
        }
        return instance;
    }

    /**
     * Builds seven systems, each mapping the five aspects to a unit id, then indexes them by id;
     * the "cwf" entry also defines the units that formatValueInUnit expects as input.
     */
    private void initSystems() {
        unitSystems = new ArrayList<>();
        HashMap<String, String> units;

        // CWF
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "mps");
        units.put("pressure", "mbar");
        units.put("distance", "m");
        units.put("rain_rate", "mm");
        UnitSystem system = new UnitSystem("cwf", "CWF", units);
        unitSystems.add(system);

        // US
        units = new HashMap<>();
        units.put("temperature", "f");
        units.put("wind_speed", "mph");
        units.put("pressure", "in");
        units.put("distance", "mile");
        units.put("rain_rate", "in");
        system = new UnitSystem("us", "USA", units);
        unitSystems.add(system);

        // Metric
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "kph");
        units.put("pressure", "hpa");
        units.put("distance", "km");
        units.put("rain_rate", "mm");
        system = new UnitSystem("metric", "Metric", units);
        unitSystems.add(system);

        // UK
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "mph");
        units.put("pressure", "mbar");
        units.put("distance", "mile");
        units.put("rain_rate", "mm");
        system = new UnitSystem("uk", "UK", units);
        unitSystems.add(system);

        // Finland
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "mps");
        units.put("pressure", "hpa");
        units.put("distance", "km");
        units.put("rain_rate", "mm");
        system = new UnitSystem("finland", "Finland", units);
        unitSystems.add(system);

        // Russia
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "mps");
        units.put("pressure", "mm");
        units.put("distance", "km");
        units.put("rain_rate", "mm");
        system = new UnitSystem("russia", "Russia", units);
        // Only this system starts with pressure level "location"; the others keep "sea".
        system.setPressureLevel("location");
        unitSystems.add(system);

        // Custom
        units = new HashMap<>();
        units.put("temperature", "c");
        units.put("wind_speed", "mps");
        units.put("pressure", "mbar");
        units.put("distance", "m");
        units.put("rain_rate", "mm");
        system = new UnitSystem("custom", "Custom", units);
        unitSystems.add(system);

        // build systemById index
        systemsById = new HashMap<>();
        for (UnitSystem s : unitSystems) {
            systemsById.put(s.getId(), s);
        }
    }

    /**
     * Formats in the current system's unit for the aspect.
     */
    public String formatValue(String aspect, float value, boolean appendUnit) {
        return formatValueInUnit(aspect, value, appendUnit, null);
    }

    /**
     * An unknown id is logged and leaves the current system unchanged. Otherwise the listener
     * moves from the old system to the new one before the switch is announced, so only the current
     * system's changes keep being forwarded.
     */
    public UnitSystem setCurrentSystem(String systemId) {
        if (currentSystemId == systemId) {
            return currentSystem;
        }

        UnitSystem persistSystem = systemsById.get(systemId);
        if (persistSystem == null) {
            AppLog.error("UnitSystem not found");
            return currentSystem;
        }

        // This has to happen before currentSystem is reassigned, because afterwards the old system
        // is no longer reachable here.
        currentSystem.eventDispatcher.removeListener(listener);

        currentSystemId = systemId;
        currentSystem = persistSystem;
        persistSystem.eventDispatcher.add(listener);
        eventDispatcher.dispatch(null);

        return currentSystem;
    }

    /**
     * aspect selects the precision and the sign handling, while unit defaults to the current
     * system's unit for the aspect.
     */
    public String formatValueInUnit(String aspect, float value, boolean appendUnit, String unit) {
        String aspectId = aspect;
        // A pressure trend uses pressure units but keeps its own aspect for the precision lookup.
        if (GeneralUtils.equalsNullSafe(aspect, "pressure_trend")) {
            aspectId = "pressure";
        }

        UnitSystem cwfSystem = systemsById.get("cwf");
        if (unit == null) {
            unit = currentSystem.getUnit(aspectId);
        }

        // The input is taken to be in the CWF unit; for example temperature 20 with unit "f"
        // converts to 20 * 1.8 + 32 = 68.
        String from = cwfSystem.getUnit(aspectId);
        float convertedValue = UnitConverter.getInstance().convert(from, unit, value);
        int precision = precisionTable.getPrecision(aspect, unit);

        // Only the temperature branch uses sign, and the digits come from the absolute value.
        float sign = (Math.round(convertedValue) > 0) ? 1.0f : -1.0f;
        if (precision > 0) {
            // With decimals, the value is scaled before rounding: 0.04 at one decimal rounds to 0
            // and gets sign 0, while -0.04 still gets -1.
            sign = (Math.round(convertedValue * Math.pow(10, precision)) > 0) ? 1.0f : (convertedValue < 0 ? -1.0f : 0.0f);
        }

        String s = MathUtils.roundTo(Math.abs(convertedValue), precision);
        // Example: -0.4 with no decimals rounds to 0, so the sign is cleared and "0" is shown
        // rather than "-0".
        if (precision == 0 && Math.round(convertedValue) == 0) {
            sign = 0;
            s = "0";
        }

        // The plus sign follows the current system even when an explicit unit is passed.
        if ("temperature".equals(aspect)) {
            if (sign > 0) {
                s = (currentSystem.isShowPlusSign() ? "+" : "") + s;
            } else if (sign < 0) {
                s = "-" + s;
            }
            String unitLabel = "";
            if (appendUnit) {
                unitLabel = "°C";
                // Any unit other than "f" gets the Celsius label.
                if (GeneralUtils.equalsNullSafe(unit, "f")) {
                    unitLabel = "°F";
                }
                s += unitLabel;
            }
            return s;
        }

        if (appendUnit) {
            // Inch labels are attached with no space; every other unit is separated by one.
            String gap = "in".equals(unit) ? "" : " ";
            s += gap + UnitNames.getUnitLabel(unit);
        }
        return s;
    }

    public UnitSystem getCurrentSystem() {
        // Looks the system up by id; setCurrentSystem changes currentSystemId and currentSystem
        // together, so this matches the cached field.
        return systemsById.get(currentSystemId);
    }

    public UnitSystem getSystem(String systemId) {
        return systemsById.get(systemId);
    }

    /**
     * Picks a system id from the locale, checked in this order with "metric" as the fallback; it
     * only returns the id and does not switch systems.
     */
    public String detectSystemId() {
        String systemId;
        if (RsLocale.isEnglishUS()) {
            systemId = "us";
        }
        else if (RsLocale.isEnglishUK()) {
            systemId = "uk";
        }
        else if (RsLocale.isCyrillic()) {
            systemId = "russia";
        }
        else if (RsLocale.isFinnish()) {
            systemId = "finland";
        }
        else {
            systemId = "metric";
        }
        return systemId;
    }
}
