/*
 * Chooses the visibility to present from three sources in priority order: an interpolated value, a
 * raw reported value, and an estimate derived from the shared sky state. interpolate blends two
 * instances and then calls validate. validate copies the winning source into this object's own
 * distance or unlimited flag, and when no source yields a number the result is unlimited.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.weather.cwf.Cwf;

public class SmartVisibility extends Visibility {
    private static float DEFAULT_EXPLICIT_MIST_VISIBILITY_M = 2000f;

    /**
     * Raw reported visibility; validate caps it when the sky is mostly cloudy.
     */
    public Visibility raw = new Visibility();
    public Visibility myInterpolated;
    private WeatherSky mySky;

    public SmartVisibility(WeatherSky sky) {
        raw.clear();
        myInterpolated = new Visibility();
        myInterpolated.clear();
        mySky = sky;
    }

    /**
     * Precipitation intensity is checked first, then an explicit mist type, then cloud cover. Fog,
     * for instance, yields 500 metres only if no precipitation intensity already gave a figure.
     */
    private float autoVisibility() {
        if (mySky == null || mySky.error != null) return Float.NaN;

        float pv = findPrecipitationVisibility();
        if (!Float.isNaN(pv)) return pv;

        float cv = findExplicitMistVisibility();
        if (!Float.isNaN(cv)) return cv;

        String clouds = mySky.clouds.getValue();
        if ("mostlyCloudy".equals(clouds)) return Cwf.DEFAULT_MOSTLY_CLOUDY_VISIBILITY_M;
        if ("overcast".equals(clouds)) return Cwf.DEFAULT_OVERCAST_VISIBILITY_M;

        return Float.NaN;
    }

    private float findExplicitMistVisibility() {
        String type = mySky.mist.type;
        if (type == null) return Float.NaN;

        if ("fog".equals(type)) return 500f;
        if (type == "haze") return 2000f;

        return DEFAULT_EXPLICIT_MIST_VISIBILITY_M;
    }

    private float findPrecipitationVisibility() {
        Precipitation precipitation = mySky.precipitation;
        String mode = precipitation.mode;
        // Only an explicit "no" stops here; a null or any other mode still falls through to the
        // intensity check.
        if ("no".equals(mode)) return Float.NaN;

        String intensity = precipitation.intensity;
        if ("light".equals(intensity)) return 8000f;
        if ("regular".equals(intensity)) return 4000f;
        if ("heavy".equals(intensity)) {
            return 1000f;
        }

        return Float.NaN;
    }

    @Override
    public void clear() {
        super.clear();
        raw.clear();
        myInterpolated.clear();
    }

    public void interpolate(SmartVisibility to, float k) {
        float d1 = getDistance();
        float d2 = to.getDistance();
        // When both ends are unlimited, the result stays unlimited with no numeric blend, and
        // validate is skipped.
        if (isUnlimited() && to.isUnlimited()) {
            myInterpolated.setUnlimited(true);
            return;
        }
        if (isUnlimited()) d1 = Cwf.VISIBILITY_UNLIMITED_DISTANCE;
        if (to.isUnlimited()) d2 = Cwf.VISIBILITY_UNLIMITED_DISTANCE;
        // Linear blend: 2000 and 10000 metres at k 0.25 give 4000.
        float d = d1 + (d2 - d1) * k;
        myInterpolated.setDistance(d);
        validate();
    }

    public void set(SmartVisibility value) {
        super.set(value);
        myInterpolated.set(value.myInterpolated);
        raw.set(value.raw);
    }

    public void validate() {
        if (myInterpolated.isProvided()) {
            set(myInterpolated);
        } else if (raw.isProvided()) {
            String clouds = mySky.clouds.getValue();
            if ("mostlyCloudy".equals(clouds)) {
                float rawVisibility = raw.getDistance();
                // A missing raw distance takes the mostly-cloudy default, and a larger one is cut
                // down to it.
                if (Float.isNaN(rawVisibility)) rawVisibility = Cwf.DEFAULT_MOSTLY_CLOUDY_VISIBILITY_M;
                else rawVisibility = Math.min(rawVisibility, Cwf.DEFAULT_MOSTLY_CLOUDY_VISIBILITY_M);
                setDistance(rawVisibility);
            } else {
                set(raw);
            }
        } else {
            float v = autoVisibility();
            if (Float.isNaN(v)) {
                setUnlimited(true);
            } else {
                setDistance(v);
            }
        }

    }
}
