/*
 * Pairs a millisecond time with a float value; both fields are public and can be changed.
 */
package rs.lib.time;

/**
 * A value at a time.
 */
public class TimedValue {
    public long time;
    public float value;

    public TimedValue(long time, float value) {
        this.time = time;
        this.value = value;
    }
}
