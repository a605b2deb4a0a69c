/*
 * A TimedValue whose value is a temperature; it adds nothing else.
 */
package rs.lib.time;

/**
 * A temperature at a time.
 */
public class TemperaturePoint extends TimedValue {

    public TemperaturePoint(long time, float value) {
        super(time, value);
    }
}
