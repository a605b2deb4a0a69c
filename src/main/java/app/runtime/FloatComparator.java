/*
 * Orders Float values through GeneralUtils.compareFloats, which Interpolator2.sort uses to sort
 * key times.
 */
package app.runtime;

import rs.lib.util.GeneralUtils;

import java.util.Comparator;

final class FloatComparator implements Comparator<Float> {
    @Override
    public int compare(Float v1, Float v2) {
        return GeneralUtils.compareFloats(v1, v2);
    }
}
