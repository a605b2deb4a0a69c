/*
 * A mutable pair of float bounds that gives its midpoint and uniform random values between them;
 * nothing checks that min is below max.
 */
package app.runtime;

/**
 * A range of float values from min to max, with a random pick inside it.
 */
public class FloatRange2 {
    private float myMin;
    private float myMax;

    public FloatRange2(float min, float max) {
        myMin = min;
        myMax = max;
    }

    public void set(float min, float max) {
        myMin = min;
        myMax = max;
    }

    public float getMin() {
        return myMin;
    }

    public float getMax() {
        return myMax;
    }

    public float center() {
        return (myMin + myMax) / 2f;
    }

    /**
     * A uniformly random value from min to max.
     */
    public float randomValue() {
        // Math.random() lies in [0, 1), so max itself is never returned; for [2, 6] a draw of 0.25
        // gives 2 + 0.25 * 4 = 3. Reversed bounds still work and give values in (max, min].
        return myMin + (float) Math.random() * (myMax - myMin);
    }

    @Override
    public String toString() {
        return "[" + myMin + ", " + myMax + "]";
    }
}
