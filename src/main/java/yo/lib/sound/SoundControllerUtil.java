/*
 * Maps sun elevation to volume factors, returning NaN as an off signal that callers test with
 * isNaN.
 */
package yo.lib.sound;

import rs.lib.util.MathUtils;

public class SoundControllerUtil {
    public static float findDawnVolumeFactor(double sunElevation) {
        float effect = Float.NaN;
        if (Double.isNaN(sunElevation)) return effect;
        // The dawn factor exists only for elevations up to 10. Above 10, or when unknown, the
        // result is NaN, which turns the crickets off.
        if (sunElevation > 10) return effect;
        if (sunElevation > 0) {
            effect = MathUtils.interpolate((float) sunElevation, 10, 0, 0, 1);
        }
        else {
            effect = MathUtils.interpolate((float) sunElevation, 0, -10, 1, 0);
        }
        return effect;
    }

    public static float findDayVolumeFactor(float sunElevation) {
        // Negative or unknown elevations give NaN, meaning off.
        if (Float.isNaN(sunElevation) || sunElevation < 0) return Float.NaN;
        return MathUtils.interpolate(sunElevation, 0, 10, 0, 1);
    }
}
