package app.units;

import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton storing information about supported measurement units.
 * Supported aspects - "temperature", "distance", "rain_rate", "wind_speed", "pressure".
 * Base units are: °C, m, mm, mps, mbar (hpa is a base unit too).
 *
 * A Converter instance or a "base" string value is stored in the map for every allowed unit.
 * Multiple aspects can contain the same unit.
 *
 * Example:
 * this.unitTable[<aspect_id>][<unit_id>] = UnitMap.Converter | "base";
 */
public final class UnitMap {

    /**
     * Lazy singleton; getInstance is not synchronized.
     */
    private static UnitMap instance;

    private final Map<String, Map<String, Object>> unitTable;

    /**
     * Index from unit to the aspects containing it, built on first use and never rebuilt.
     */
    private Map<String, List<String>> groupCache;

    private UnitMap() {
        unitTable = new HashMap<>();
        // Locks this new object only, so the second-instance check is just logged and does not
        // stop construction.
        synchronized (this) {
            if (instance != null) {
                AppLog.error("UnitMap() called for the second time");
            }
            Map<String, Object> tempTable = new HashMap<>();
            tempTable.put("c", "base");
            tempTable.put("f", new FahrenheitConverter(this));
            unitTable.put("temperature", tempTable);

            Map<String, Object> distanceTable = new HashMap<>();
            distanceTable.put("m", "base");
            distanceTable.put("km", createLinearConverter(1000));
            distanceTable.put("foot", createLinearConverter(0.3048f));
            // Factors are base units per unit: one mile equals this many meters.
            distanceTable.put("mile", createLinearConverter(1609.3441f));
            unitTable.put("distance", distanceTable);

            Map<String, Object> rainRateTable = new HashMap<>();
            rainRateTable.put("mm", "base");
            rainRateTable.put("in", createLinearConverter(25.4f));
            unitTable.put("rain_rate", rainRateTable);

            Map<String, Object> windTable = new HashMap<>();
            windTable.put("mps", "base");
            // 1 kph equals 1/3.6 m/s, so 36 kph gives 10 m/s.
            windTable.put("kph", createLinearConverter((1F / 3.6F)));
            windTable.put("mph", createLinearConverter(0.44704002f));
            windTable.put("knot", createLinearConverter(0.5144445f));
            windTable.put("beaufort", createBeaufortConverter());
            unitTable.put("wind_speed", windTable);

            Map<String, Object> pressureTable = new HashMap<>();
            pressureTable.put("mbar", "base");
            pressureTable.put("mm", createLinearConverter(1.3332239f));
            // hpa is marked base too, so mbar and hpa convert to each other unchanged.
            pressureTable.put("hpa", "base");
            pressureTable.put("in", createLinearConverter(33.8638866f));
            unitTable.put("pressure", pressureTable);
        }
    }

    /**
     * Callers must hold the instance lock, as getAspectGroups does, because the cache is filled
     * lazily.
     */
    private Map<String, List<String>> buildGroupIndex() {
        if (groupCache != null) {
            return groupCache;
        }
        groupCache = new HashMap<>();
        for (String aspectKey : unitTable.keySet()) {
            Map<String, Object> units = unitTable.get(aspectKey);
            // HashMap iteration order decides the order of aspects in each group list.
            for (String unitKey : units.keySet()) {
                List<String> aspects = groupCache.get(unitKey);
                if (aspects == null) {
                    aspects = new ArrayList<>();
                    groupCache.put(unitKey, aspects);
                }
                aspects.add(aspectKey);
            }
        }
        return groupCache;
    }

    synchronized public Map<String, Object> getAspectUnits(String aspect) {
        return unitTable.get(aspect);
    }

    synchronized public List<String> getAspectGroups(String unit) {
        Map<String, List<String>> cache = buildGroupIndex();
        return cache.get(unit);
    }

    /**
     * Factors that pass through float literals keep float precision after widening to double.
     */
    private static Object createLinearConverter(double factor) {
        return new LinearConverter(factor);
    }

    public static UnitMap getInstance() {
        if (instance == null) {
            instance = new UnitMap();
        }
        return instance;
    }

    private static Converter createBeaufortConverter() {
        return new BeaufortConverter();
    }

    /**
     * Converts between a unit and the base unit of its aspect.
     */
    interface Converter {
        // The method should convert double from the current instance unit to that of the base in the same aspect.
        double toBase(double value);

        // The method should convert double from the base unit of the relative aspect to that of the current instance unit.
        double fromBase(double value);
    }
}
