package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoNumber;

/**
 * A derived value: it reads the temperature and humidity it was built with and is only filled in
 * by validate().
 */
public class DewPoint extends YoNumber {

    private YoNumber myTemperature;
    private YoNumber myHumidity;

    public DewPoint(YoNumber temperature, YoNumber humidity) {
        myTemperature = temperature;
        myHumidity = humidity;
    }

    /**
     * Computes dew point temperature in Celsius.
     *
     * @param temperature : air temperature in Celsius(deg)
     * @param humidity    : relative humidity between 0 and 1
     * @return dew point temperature in Celsius(deg)
     */
    private float computeDewPoint(float temperature, float humidity) {
        // calculate ratio
        float a = (float) (17.271F * temperature / (237.7F + temperature) + Math.log(humidity));

        // do division and find dew point temperature
        return 237.7F * a / (17.271F - a);
    }

    public void validate() {
        // Set first, so any early return below leaves the value marked as not provided.
        error = "notProvided";
        if (myTemperature == null || myTemperature.error != null) return;
        if (myHumidity == null || myHumidity.error != null) return;

        setValue(computeDewPoint(myTemperature.getValue(), myHumidity.getValue()));
        error = null;
        // The result takes the source of the temperature it was computed from.
        source = myTemperature.source;
    }
}
