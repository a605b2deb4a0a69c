/*
 * Computes the finger sprite's scale as the inverse of the density factor for DeviceConfig's size
 * bucket.
 */
package yo.activity.guide;

import app.runtime.DeviceConfig;

/**
 * Sizes of the tutorials' art.
 */
public class GuideMetrics {
    /**
     * The tutorial atlas is drawn for the device's density bucket; this scale brings its sprites
     * (the finger) back to one unit per dp, before the UI scale is applied.
     */
    public static float getFingerScale() {
        // For example, a density factor of 2 gives a scale of 0.5.
        return 1f / DeviceConfig.densityFactor(DeviceConfig.sizeBucket);
    }
}
