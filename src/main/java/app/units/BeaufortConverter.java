/*
 * Turns a wind speed in metres per second into a Beaufort force from 0 to 12 by converting it to
 * knots and comparing the result against fixed upper bounds; the reverse direction always returns
 * 0.
 */
package app.units;

final class BeaufortConverter implements UnitMap.Converter {
    @Override
    public double fromBase(double value) {
        // Dividing by the metres per second in one knot gives knots; 5 mps becomes about 9.72
        // knots, which falls under the bound of 10 and maps to force 3.
        value = value / 0.5144445f;
        // Only an exact zero gives force 0; any positive speed up to 3 knots is force 1.
        if (value == 0) {
            return 0;
        } else if (value <= 3) {
            return 1;
        } else if (value <= 6) {
            return 2;
        } else if (value <= 10) {
            return 3;
        } else if (value <= 15) {
            return 4;
        } else if (value <= 21) {
            return 5;
        } else if (value <= 27) {
            return 6;
        } else if (value <= 33) {
            return 7;
        } else if (value <= 40) {
            return 8;
        } else if (value <= 47) {
            return 9;
        } else if (value <= 55) {
            return 10;
        } else if (value <= 63) {
            return 11;
        } else {
            return 12;
        }
    }

    @Override
    public double toBase(double value) {
        // Conversion back from the Beaufort scale is not supported.
        return 0;
    }
}
