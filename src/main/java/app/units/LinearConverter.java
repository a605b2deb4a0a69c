/*
 * Converts with one factor, the base amount per unit: factor 1000 turns 2 into 2000 base units and
 * back.
 */
package app.units;

// Simple linear converter.
final class LinearConverter implements UnitMap.Converter {

    final double factor;

    LinearConverter(double factor) {
        this.factor = factor;
    }

    @Override
    public double toBase(double value) {
        return value * factor;
    }

    @Override
    public double fromBase(double value) {
        return value / factor;
    }
}
