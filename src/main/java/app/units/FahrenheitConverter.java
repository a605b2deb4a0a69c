/*
 * Converts temperatures between Fahrenheit and the Celsius base, for example (212 - 32) / 1.8 =
 * 100 and back.
 */
package app.units;

class FahrenheitConverter implements UnitMap.Converter {

    final UnitMap unitMap;
    FahrenheitConverter(UnitMap unitMap) {
        this.unitMap = unitMap;
    }

    @Override
    public double toBase(double value) {
        return (value - 32) / 1.8F;
    }

    @Override
    public double fromBase(double value) {
        return (value * 1.8F) + 32;
    }
}
