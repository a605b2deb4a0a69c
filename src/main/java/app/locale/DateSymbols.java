/*
 * Lazily builds and caches translated weekday and month names in static lists. Each English name
 * is passed through RsLocale.translate, and shorter forms are cut from the translated long names.
 * Every getter is synchronized on the class and fills its cache only when it is null, so new
 * translations appear only after reset() clears the caches. The short getters call their long
 * getter first, because they derive from it.
 */
package app.locale;

import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DateSymbols {

    /**
     * Public caches stay null until their getter runs, so reading these fields directly skips the
     * lazy build.
     */
    static public List<String> shortWeekdays;
    static private List<String> shortMonths;
    static public List<String> longWeekdays;
    static private List<String> longMonths;
    static public List<String> ourShortestWeekNames;

    /**
     * Sunday-first order: index 0 is Sunday in every weekday list built here.
     */
    static private String[] enLongWeekNames = new String[] {
            "Sunday",
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday"
    };

    static private String[] enLongMonthNames = new String[] {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
    };

    /**
     * Two-letter abbreviations that are used as translation keys.
     */
    static private String[] enFullWeekDayNames = new String[]{
            "Su",
            "Mo",
            "Tu",
            "We",
            "Th",
            "Fr",
            "Sa"
    };

    static public String sampleShortWeekday = "Wed";
    static public String sampleLongWeekday = "Wednesday";

    static private String sampleShortMonth = "May";
    static private String sampleLongMonth = "December";


    /**
     * translate throws IllegalStateException until both RsLocale locales are set, so the first
     * call needs RsLocale to be set up.
     */
    static synchronized public List<String> getLongWeekdays() {
        if (longWeekdays == null) {
            longWeekdays = new ArrayList();
            for (int i = 0, n = DateSymbols.enLongWeekNames.length; i < n; i++) {
                String name = DateSymbols.enLongWeekNames[i];
                name = RsLocale.translate(name);
                longWeekdays.add(name);
            }
        }
        return longWeekdays;
    }

    static synchronized public List<String> getLongMonths() {
        if (longMonths == null) {
            longMonths = new ArrayList();
            for (int i = 0, n = DateSymbols.enLongMonthNames.length; i < n; i++) {
                String name = DateSymbols.enLongMonthNames[i];
                name = RsLocale.translate(name);
                longMonths.add(name);
            }
        }
        return longMonths;
    }

    /**
     * Takes the first three characters of each translated long name, so "Wednesday" becomes "Wed".
     * Each translated name must have at least three characters.
     */
    static synchronized public List<String> getShortWeekdays() {
        List<String> longDays = getLongWeekdays();
        if (shortWeekdays == null) {
            shortWeekdays = new ArrayList();
            for (String s: longDays) {
                String shortDay = s.substring(0, 3);
                shortWeekdays.add(shortDay);
            }
        }
        return shortWeekdays;
    }

    /**
     * Unlike weekdays, names of three or fewer characters are kept whole, so "May" stays "May" and
     * "December" becomes "Dec".
     */
    static synchronized public List<String> getShortMonths() {
        List<String> longNames = getLongMonths();
        if (shortMonths == null) {
            shortMonths = new ArrayList();
            for (String name: longNames) {
                if (name.length() > 3) name = name.substring(0, 3);
                shortMonths.add(name);
            }
            if (shortMonths.size() == 0) {
                throw new RuntimeException("ourShortMonthNames.size() is 0, ourLongMonthNames.size()=" + longNames.size() + ", locale=" + RsLocale.getLocale());
            }
        }
        return shortMonths;
    }

    /**
     * With AppLog.strictLocale set, this refuses to run before RsLocale.setLocale.
     * getShortWeekdays runs first so that shortWeekdays is filled for the fallback loop below.
     */
    static synchronized public List<String> getShortestWeekdays() {

        if (AppLog.strictLocale && !RsLocale.isInitialized()) throw new RuntimeException("RsLocale is not set");

        getShortWeekdays();
        if (ourShortestWeekNames == null) {
            ourShortestWeekNames = new ArrayList();
            for (int i = 0, n = DateSymbols.enFullWeekDayNames.length; i < n; i++) {
                String name = DateSymbols.enFullWeekDayNames[i];
                name = RsLocale.translate(name);
                ourShortestWeekNames.add(name);
            }
            // fall back to the first two letters of the short weekday name
            for (int i = 0; i < shortWeekdays.size(); i++) {
                String s = shortWeekdays.get(i);
                String shortestWeekday = ourShortestWeekNames.get(i);
                if (shortestWeekday == null) {
                    shortestWeekday = s.substring(0, 2);
                    ourShortestWeekNames.set(i, shortestWeekday);
                }
            }
        }
        return ourShortestWeekNames;
    }

    /**
     * Clears all five caches under the class lock, so the next getter rebuilds its list from the
     * current translations.
     */
    synchronized static public void reset() {
        shortWeekdays = null;
        shortMonths = null;
        longWeekdays = null;
        longMonths = null;
        ourShortestWeekNames = null;
    }

}
