/*
 * Maps aspect keys to display labels through two parallel arrays matched by index, so an entry
 * added to one array needs its partner at the same position in the other.
 */
package app.units;

import java.util.Arrays;

public class AspectLabels {

    public static final String[] aspectKeys = new String[] {
            "temperature",
            "wind_speed",
            "pressure",
            "pressureLevel",
            "distance",
            "rain_rate"
    };

    public static final String[] aspectLabels = new String[] {
            "Temperature",
            "Wind speed:",
            "Pressure",
            "Display pressure for",
            "Distance",
            "Rain/Snow rate"
    };

    public static String getAspectLabel(String aspect) {
        // Example: "pressure" sits at index 2 and yields "Pressure"; an unknown key gives index -1
        // and the array access throws ArrayIndexOutOfBoundsException.
        int index = Arrays.asList(aspectKeys).indexOf(aspect);
        return aspectLabels[index];
    }

}
