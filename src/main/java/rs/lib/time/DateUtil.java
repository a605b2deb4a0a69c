/*
 * Counts the days before a month with the Gregorian leap rule and pads date parts to two digits.
 */
package rs.lib.time;

/**
 * Dates of a year counted in days.
 */
public class DateUtil {
    /**
     * 2013-01-01 00:00 UTC, the year season maps are laid on.
     */
    public static final long BASE_TIME = 1356998400000L;

    /**
     * Non-leap month lengths; the leap day is added in daysBeforeMonth.
     */
    private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Days of the year before the month, month from 1 (January): 31 for February.
     */
    public static int daysBeforeMonth(int month, int year) {
        // Month 0 or less gives 0, and months above 13 index past the table. For March 2024, 31
        // plus 28, plus 1 for the leap year, gives 60.
        int days = 0;
        for (int i = 0; i < month - 1; i++) {
            days += DAYS_IN_MONTH[i];
        }
        // 2024 and 2000 are leap years; 1900 is not.
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        if (leap && month > 2) {
            days++;
        }
        return days;
    }

    /**
     * Two digits: 5 gives "05".
     */
    public static String formatDatePart(int value) {
        // Values of 100 and over keep all their digits: 123 gives "123".
        return value < 10 ? "0" + value : "" + value;
    }
}
