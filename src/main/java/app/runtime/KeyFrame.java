package app.runtime;

/**
 * Key frame for Interpolator2.
 */
public class KeyFrame {
    /**
     * time assigned to frame.
     */
    public float time;

    /**
     * frame's value associated with time point.
     */
    public Object value;

    /**
     * Holds a time and a value; Interpolator2 reads time as x and value as y.
     */
    public KeyFrame(float time, Object value) {
        this.time = time;
        this.value = value;
    }
}
