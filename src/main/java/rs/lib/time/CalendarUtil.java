/*
 * Makes a GregorianCalendar in the UTC zone with the US locale, so fields never shift with
 * daylight saving and week rules ignore the device locale.
 */
package rs.lib.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendars for the TimeUtil convention: UTC, so local times read their own fields.
 */
public class CalendarUtil {

    public static Calendar createCalendar() {
        return new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
    }
}
