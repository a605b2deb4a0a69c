/*
 * Builds a settings text from the unit manager's current unit system.
 */
package app;

import app.locale.RsLocale;
import app.units.UnitManager;
import app.units.UnitSystem;

/**
 * Texts about the units in use, for the settings screens.
 */
public class UnitsFormatter {
    /**
     * The name of the unit system in use, with its temperature unit, such as "Metric, °C".
     */
    public static String getUnitSummary() {
        UnitSystem system = UnitManager.getInstance().getCurrentSystem();
        String temperature = system.getUnit("temperature");
        String name = RsLocale.translate(system.getDisplayName());
        // A system with no temperature unit gives only the translated name.
        if (temperature == null) return name;
        // The unit is upper-cased after a degree sign, so "c" gives "°C".
        return name + ", °" + temperature.toUpperCase();
    }
}
