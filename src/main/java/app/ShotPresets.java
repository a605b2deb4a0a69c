/*
 * Holds the locale variants that the screenshot batch steps through, each with per-shot city names
 * and photo ids. applyPreset switches the app's strings, date symbols, unit system and clock
 * format to one variant.
 */
package app;

import java.util.ArrayList;

import app.runtime.App;
import app.locale.DateSymbols;
import app.locale.RsLocale;
import app.units.UnitManager;
import rs.lib.time.TimeFormatter;
import rs.lib.util.GeneralUtils;
import yo.app.R;

/**
 * These are per-locale variants for the screenshot batch. The list is built lazily and cached, so
 * a later change of RsLocale.ourRightToLeftLanguage is not seen.
 */
public class ShotPresets {
    private static ArrayList<ShotLocale> presets;

    public static ArrayList<ShotLocale> getPresets() {
        if (presets == null) {
            presets = buildPresets();
        }
        return presets;
    }

    /**
     * Adds the Arabic variant only when the right-to-left flag is set, so otherwise the list is
     * empty. Slots left null fall back to each shot's own location name.
     */
    private static ArrayList<ShotLocale> buildPresets() {
        ArrayList<ShotLocale> result = new ArrayList<>();
            if (RsLocale.ourRightToLeftLanguage) {
                ShotLocale ar = new ShotLocale();
                ar.locale = "ar";
                ar.localizedNames[0] = "أكسفورد";
                ar.localizedNames[3] = "شرم الشيخ";
                ar.localizedNames[4] = "طوكيو";
                ar.localizedNames[5] = "براغ";
                ar.localizedNames[6] = "انسبروك";
                ar.localizedNames[8] = "Dubai";
                // Slot 8 is the photo shot; this value takes the place of the default "640" in the
                // photo landscape address.
                ar.localeIds[8] = "1910";
                result.add(ar);
            }
        return result;
    }

    /**
     * localeOverride, when set, wins over locale for loading strings. The strings are loaded
     * before setLocale switches to them, and DateSymbols is reset afterwards so dates are rebuilt
     * in the new locale. The unit system defaults to "metric".
     */
    public static void applyPreset(ShotLocale locale) {
        String localeName = locale.localeOverride;
        if (localeName == null) {
            localeName = locale.locale;
        }
        RsLocale.loadLocale(App.getInstance().getContext().getResources().openRawResource(R.raw.locale), localeName);
        RsLocale.setLocale(localeName);
        DateSymbols.reset();
        String unitSystemId = locale.units;
        if (unitSystemId == null) {
            unitSystemId = "metric";
        }
        UnitManager unitManager = UnitManager.getInstance();
        unitManager.setCurrentSystem(unitSystemId);
        TimeFormatter timeFormat = TimeFormatter.of("H:mm:ss");
        // Only an exact "en_us" gets the 12-hour clock; equalsNullSafe keeps a null locale from
        // throwing.
        if (GeneralUtils.equalsNullSafe(locale.locale, "en_us")) {
            timeFormat = TimeFormatter.of("h:mm:ss");
        }
        App app = App.getInstance();
        app.setTimeFormatter(timeFormat);
    }

    public static class ShotLocale {
        /**
         * Serves only to size both arrays at nine, one slot per shot config index.
         */
        private static String[] cityNames = {"Oxford", "Oxford", "New York", "Bali", "Tokyo", "Prague", "Mansfield", "Innsbruck", "New York"};
        public String locale;
        public String localeOverride;
        public String units;
        public String[] localizedNames = new String[cityNames.length];
        public String[] localeIds = new String[cityNames.length];
    }
}
