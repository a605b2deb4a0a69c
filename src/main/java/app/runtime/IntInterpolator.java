/*
 * Linear interpolation between two Integer key values for Interpolator2.
 */
package app.runtime;

public class IntInterpolator extends Interpolator2 {

    public IntInterpolator(KeyFrame[] list) {
        super(list);
    }

    @Override
    protected Object doInterpolate(float mu, Object v1, Object v2) {
        int i1 = ((Integer) v1).intValue();
        int i2 = ((Integer) v2).intValue();

        // The cast truncates toward zero: mu 0.5 from 1 to 4 gives 2.5, which becomes 2.
        return Integer.valueOf((int) (i1 + mu * (i2 - i1)));
    }
}
