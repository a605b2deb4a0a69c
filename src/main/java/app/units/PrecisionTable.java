/*
 * Holds the number of decimal places to show for each pair of aspect and unit; getPrecision looks
 * them up and falls back to 0 for anything not listed.
 */
package app.units;

import java.util.HashMap;

public class PrecisionTable {

    private HashMap<String, HashMap<String, UnitPrecision>> precisionByAspect;

    /**
     * Only distance, pressure, pressure_trend and rain_rate get entries, so temperature and wind
     * speed always fall back to 0 decimals.
     */
    public PrecisionTable() {
        precisionByAspect = new HashMap<>();
        HashMap<String, UnitPrecision> aspectMap;

        aspectMap = new HashMap<>();
        precisionByAspect.put("distance", aspectMap);
        aspectMap.put("km", new UnitPrecision(1));
        aspectMap.put("mile", new UnitPrecision(1));

        aspectMap = new HashMap<>();
        precisionByAspect.put("pressure", aspectMap);
        aspectMap.put("kpa", new UnitPrecision(1));
        aspectMap.put("in", new UnitPrecision(2));

        aspectMap = new HashMap<>();
        // pressure_trend also lists hpa and mm, so a trend in hpa shows one decimal while plain
        // pressure in hpa, absent from the pressure map, shows none.
        precisionByAspect.put("pressure_trend", aspectMap);
        aspectMap.put("in", new UnitPrecision(2));
        aspectMap.put("kpa", new UnitPrecision(1));
        aspectMap.put("hpa", new UnitPrecision(1));
        aspectMap.put("mm", new UnitPrecision(1));

        aspectMap = new HashMap<>();
        precisionByAspect.put("rain_rate", aspectMap);
        aspectMap.put("mm", new UnitPrecision(1));
        aspectMap.put("in", new UnitPrecision(2));

    }

    public int getPrecision(String aspect, String unit) {
        HashMap<String, UnitPrecision> unitMap = precisionByAspect.get(aspect);
        if (unitMap == null) {
            return 0;
        }
        UnitPrecision precision = unitMap.get(unit);
        if (precision == null) {
            return 0;
        }
        // A UnitPrecision built without an argument keeps decimals at -1, which is reported as 0
        // here.
        if (precision.decimals == -1) {
            return 0;
        }
        return precision.decimals;
    }

}
