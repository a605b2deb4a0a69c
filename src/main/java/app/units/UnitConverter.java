/*
 * Converts a float between two unit ids. It finds the aspects that contain the source unit, asks
 * UnitMap for each aspect's table and routes the value through that aspect's base unit. A lazily
 * created single instance is reached through getInstance.
 */
package app.units;

import app.runtime.AppLog;

import java.util.List;
import java.util.Map;

public final class UnitConverter {

    private static UnitConverter instance;

    private UnitConverter() {
        if (instance != null) {
            AppLog.error("UnitConverter() called for the second time");
        }
    }

    /**
     * NaN input returns NaN at once, and a source unit that belongs to no aspect throws. Each
     * aspect holding the source unit is tried in the order UnitMap lists them, and the first
     * non-NaN result wins; NaN means no aspect held both units.
     */
    public Float convert(String from, String to, float value) {
        if (Float.isNaN(value)) {
            return Float.NaN;
        }
        UnitMap unitMap = UnitMap.getInstance();
        List<String> groups = unitMap.getAspectGroups(from);
        if (groups == null) {
            throw new RuntimeException("groups is null, from=" + from + ", to=" + to);
        }
        Float solution = Float.NaN;
        // When both units share several aspects, as "in" and "mm" do in rain_rate and pressure,
        // the first aspect in that list decides the factor.
        for (String gr : groups) {
            Map<String, Object> units = unitMap.getAspectUnits(gr);
            if (units == null) {
                continue;
            }
            solution = convertValue(units, from, to, value);
            if (!Float.isNaN(solution)) {
                break;
            }
        }
        return solution;
    }

    /**
     * A unit mapped to the string "base" is used as it is, otherwise its Converter runs; for
     * example 10 mph becomes 10 * 0.44704002 = 4.4704 mps, then 4.4704 / (1 / 3.6) ≈ 16.09 kph. A
     * unit absent from the table gives NaN.
     */
    public Float convertValue(Map<String, Object> units, String from, String to, Float value) {
        Object fromUnit = units.get(from);
        if (fromUnit == null) {
            return Float.NaN;
        }
        if (! (fromUnit instanceof String) || !"base".equals(fromUnit) ) {
            UnitMap.Converter converter = (UnitMap.Converter)fromUnit;
            // The value is narrowed to float after each step.
            value = (float)converter.toBase(value);
        }
        Object toUnit = units.get(to);
        if (toUnit == null) {
            return Float.NaN;
        }
        if (! (toUnit instanceof String) && !"base".equals(toUnit) ) {
            UnitMap.Converter converter = (UnitMap.Converter)toUnit;
            value = (float)converter.fromBase(value);
        }

        return value;
    }

    public static UnitConverter getInstance() {
        if (instance == null) {
            instance = new UnitConverter();
        }
        return instance;
    }

}
