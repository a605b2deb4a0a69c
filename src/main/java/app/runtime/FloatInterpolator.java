/*
 * Linear interpolation between two Float key values for Interpolator2.
 */
package app.runtime;

public class FloatInterpolator extends Interpolator2 {

    public FloatInterpolator(KeyFrame[] list) {
        super(list);
    }

    @Override
    protected Object doInterpolate(float mu, Object v1, Object v2) {
        float f1 = ((Float) v1).floatValue();
        float f2 = ((Float) v2).floatValue();
        // With mu 0.25 between 2 and 6, this gives 2 + 0.25 × 4 = 3.
        float f = f1 + mu * (f2 - f1);
        return Float.valueOf(f);
    }
}
