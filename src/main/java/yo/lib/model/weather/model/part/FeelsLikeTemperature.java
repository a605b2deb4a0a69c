/*
 * Derives an apparent temperature from the temperature, humidity and wind objects the caller
 * passes in at construction. validate must run again after those inputs change. It uses a provided
 * custom value first. Otherwise it applies wind chill at or below 10 degrees, a heat index at or
 * above 20, and the plain air temperature in between.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoNumber;

public class FeelsLikeTemperature extends YoNumber {
    private static float MAX_WIND_CHILL_TEM = 10.0f;
    private static float MIN_HEAT_INDEX_TEM = 20.0f;
    private static float MIN_HUMIDITY_PERCENT = 40.0f;
    private static float MIN_WIND_CHILL_WIND_SPEED_KPH = 4.8f;
    /**
     * Last usable result. validate sets this to the raw temperature before a branch that may
     * return early, so it still holds a number when wind or humidity is missing.
     */
    public float safeValue = Float.NaN;
    private YoNumber myCustomValue = new YoNumber();
    private YoNumber myTemperature;
    private YoNumber myHumidity;
    private Wind myWind;

    public FeelsLikeTemperature(YoNumber temperature, YoNumber humidity, Wind wind) {
        myTemperature = temperature;
        myHumidity = humidity;
        myWind = wind;
    }

    /**
     * @return heat index in Celsius(deg)
     */
    private float computeHeatIndex() {
        float T = myTemperature.getValue();
        float H = myHumidity.getValue();
        // Humidity arrives as a fraction, so 0.6 becomes 60 for the thresholds and the regression.
        float H_PERCENT = H * 100f;

        if (T < MIN_HEAT_INDEX_TEM) return T;
        if (H_PERCENT < MIN_HUMIDITY_PERCENT) return T;

        // Example: 25 degrees at 0.6 gives a vapour pressure of about 18.9 and a result of about
        // 25.6.
        if (T < 27f) {
            // simpler formula based on water vapour pressure
            float e = (float) (H * 6.105 * Math.exp(17.27 * T / (237.7 + T)));
            return (float) (T * 0.567 + e * 0.393 + 3.94);
        }

        double c1 = -42.379;
        double c2 = 2.04901523;
        double c3 = 10.14333127;
        double c4 = 0.22475541;
        double c5 = -6.83783 * Math.pow(10, -3);
        double c6 = -5.481717 * Math.pow(10, -2);
        double c7 = 1.22874 * Math.pow(10, -3);
        double c8 = 8.5282 * Math.pow(10, -4);
        double c9 = -1.99 * Math.pow(10, -6);

        // the regression works in Fahrenheit
        T = (float) (T * 1.8 + 32);

        float hi = (float) (c1 + c2 * T + c3 * H_PERCENT - c4 * T * H_PERCENT + c5 * Math.pow(T, 2)
                + c6 * Math.pow(H_PERCENT, 2) + c7 * Math.pow(T, 2) * H_PERCENT +
                c8 * T * Math.pow(H_PERCENT, 2) + c9 * Math.pow(T, 2) * Math.pow(H_PERCENT, 2));
        // Converts the Fahrenheit regression result back to Celsius.
        return (float) ((hi - 32) / 1.8);
    }

    /**
     * @return windchill index in Celsius
     */
    private float computeWindChill() {
        float tC = myTemperature.getValue();
        // Gust speed is preferred; the sustained speed is used only when gusts are NaN, and the
        // sign is dropped.
        float windMs = myWind.gustsSpeed.getValue();
        if (Float.isNaN(windMs)) {
            windMs = myWind.speed.getValue();
        }
        windMs = Math.abs(windMs);
        // Metres per second to km/h is a factor of 3.6, so 5 m/s becomes 18 km/h.
        float wS = windMs / 1000f * 3600f;

        if (tC > MAX_WIND_CHILL_TEM) return tC;
        if (wS <= MIN_WIND_CHILL_WIND_SPEED_KPH) return tC;

        // Example: 0 degrees with 18 km/h gives about -4.9.
        return (float) (13.12 + 0.6215 * tC - 11.37 * Math.pow(wS, 0.16) + 0.3965 * tC * Math.pow(wS, 0.16));
    }

    @Override
    public void clear() {
        super.clear();
        myCustomValue.clear();
    }

    public YoNumber getCustomValue() {
        return myCustomValue;
    }

    public void setContent(FeelsLikeTemperature value) {
        super.setNumber(value);
        // Copies the custom override as well, so it travels with the copied value.
        myCustomValue.setNumber(value.myCustomValue);
    }

    public void validate() {
        error = "notProvided";
        value = Float.NaN;
        // A provided custom value wins outright and carries its own error and source instead of
        // any computed one.
        if (myCustomValue.isProvided()) {
            setValue(myCustomValue.getValue());
            error = myCustomValue.error;
            source = myCustomValue.source;
            return;
        }
        if (myTemperature == null || myTemperature.error != null) return;

        float v = myTemperature.getValue();
        safeValue = v; // used in case error happen in subsequent code
        // If the wind or humidity this branch needs is missing, the method returns with error
        // still notProvided and value NaN.
        if (v <= MAX_WIND_CHILL_TEM) {
            if (myWind == null || myWind.speed.error != null) return;
            v = computeWindChill();
        } else if (v >= MIN_HEAT_INDEX_TEM) {
            if (myHumidity == null || myHumidity.error != null) return;
            v = computeHeatIndex();
        }
        setValue(v);
        safeValue = v;
        error = null;
    }
}
