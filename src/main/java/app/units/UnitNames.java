/*
 * Maps short unit keys, such as "kph", to the labels shown to the user through two parallel arrays
 * that getUnitLabel looks up by position.
 */
package app.units;

import java.util.Arrays;

/**
 * The key array and the label array are parallel, so their order and length must stay matched.
 * A unit that is not among the keys is shown by its key.
 */
public class UnitNames {

    public static final String[] unitKeys = new String[] {
            "c", "f",
            "mps", "kph", "mph", "knot", "beaufort",
            "hpa", "mbar", "in", "mm",
            "km", "m", "mile", "foot"
    };

    public static final String[] unitLabels = new String[] {
            "°C", "°F",
            "m/s", "km/h", "mph", "kn", "bft",
            "hPa", "mbar", "in", "mm",
            "km", "m", "mi", "ft"
    };

    public static String getUnitLabel(String unit) {
        // Linear, case-sensitive search with equals; for example "mile" sits at index 13, so the
        // label is "mi".
        int index = Arrays.asList(unitKeys).indexOf(unit);
        // An unknown key, or null, gives -1 and comes back unchanged.
        return index == -1 ? unit : unitLabels[index];
    }
}
