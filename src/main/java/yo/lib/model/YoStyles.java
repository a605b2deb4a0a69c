/*
 * Static lookup tables keyed by precipitation intensity ("light", "regular", "unknown", "heavy").
 * RAIN maps each key to a density and alpha pair, and SNOW_DENSITIES maps each key to a density.
 * Both tables are filled once in the static initializer.
 */
package yo.lib.model;

import java.util.HashMap;

public class YoStyles {

    public static class RainStyle {
        public float density;
        public float alpha;

        public RainStyle(float dens, float alp) {
            density = dens;
            alpha = alp;
        }
    }

    /**
     * Heavier rain has a higher density but a lower alpha: light is 0.04/0.8 and heavy is 1/0.35.
     */
    public final static HashMap<String, RainStyle> RAIN = new HashMap<>();

    public final static HashMap<String, Float> SNOW_DENSITIES = new HashMap<>();

    static {
        RainStyle regularStyle = new RainStyle(0.15f, 0.7f);

        RAIN.put("light", new RainStyle(0.04f, 0.8f));
        RAIN.put("regular", regularStyle);
        // "unknown" holds the same RainStyle instance as "regular". Its fields are public and
        // mutable, so changing one entry changes both.
        RAIN.put("unknown", regularStyle);
        RAIN.put("heavy", new RainStyle(1f, 0.35f));

        SNOW_DENSITIES.put("light", 0.1f);
        Float regularDensity = 0.5f;
        SNOW_DENSITIES.put("regular", regularDensity);
        SNOW_DENSITIES.put("unknown", regularDensity);
        SNOW_DENSITIES.put("heavy", 1f);

    }

}
