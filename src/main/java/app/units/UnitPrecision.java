/*
 * Holds a decimal-place count, where -1 marks it unset, which PrecisionTable reports as 0.
 */
package app.units;

public class UnitPrecision {

    public int decimals = -1;

    public UnitPrecision() {
    }

    public UnitPrecision(int decimals) {
        this.decimals = decimals;
    }

}
