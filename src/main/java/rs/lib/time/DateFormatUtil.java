/*
 * Joins already translated weekday, month and day strings in one of two orders.
 */
package rs.lib.time;

/**
 * Short dates put together from their translated parts.
 */
public class DateFormatUtil {

    /**
     * "Tue, Jun 10" in English, "Tue, 10 Jun" in other languages.
     */
    public static String format(String weekDay, String month, String day, String language) {
        // Only the exact code "en" takes the month-first order; "en-GB", "EN" and null put the day
        // first.
        if ("en".equals(language)) {
            return weekDay + ", " + month + " " + day;
        }
        return weekDay + ", " + day + " " + month;
    }
}
