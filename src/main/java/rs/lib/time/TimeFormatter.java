/*
 * Builds a SimpleDateFormat pattern on each call from whether the configured pattern is a 24-hour
 * one, always in the US locale and UTC, so times already shifted to a place's local time print
 * unchanged. The configured pattern is only inspected for 'H' and "ss". The static helpers format
 * hour counts, minutes and ages without any date format.
 */
package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times of day after a pattern ("H:mm" for a 24-hour clock, "h:mm" for AM/PM). Times
 * follow the TimeUtil convention and are formatted as UTC.
 */
public class TimeFormatter {
    private final String myPattern;
    private final boolean myIs24Hour;

    public TimeFormatter(String pattern) {
        myPattern = pattern;
        // Any 'H' anywhere in the pattern makes a 24-hour clock; otherwise the clock is 12-hour.
        myIs24Hour = pattern.indexOf('H') != -1;
    }

    public static TimeFormatter of(String pattern) {
        return new TimeFormatter(pattern);
    }

    public boolean is24Hour() {
        return myIs24Hour;
    }

    /**
     * "18:05", or "6:05 PM" with AM/PM on a 12-hour clock; seconds when asked or when the pattern
     * has them.
     */
    public String formatTime(long time, boolean seconds, boolean amPm) {
        String pattern = myIs24Hour ? "H:mm" : "h:mm";
        // Seconds are added when the caller asks or when the configured pattern has them.
        if (seconds || myPattern.contains("ss")) {
            pattern += ":ss";
        }
        // The AM/PM flag is ignored on a 24-hour clock.
        if (amPm && !myIs24Hour) {
            pattern += " a";
        }
        return format(pattern, time);
    }

    /**
     * The hour alone: "18" or "6".
     */
    public String formatHour(long time) {
        return format(myIs24Hour ? "H" : "h", time);
    }

    /**
     * "AM" or "PM" on a 12-hour clock, empty on a 24-hour clock.
     */
    public String formatAmPm(long time) {
        return myIs24Hour ? "" : format("a", time);
    }

    /**
     * A duration in hours as "12:30".
     */
    public static String formatHours(float hours) {
        // Rounds to whole minutes first, so 1.999 hours makes 120 minutes and prints 2:00 rather
        // than 1:60.
        int minutes = Math.round(hours * 60);
        return (minutes / 60) + ":" + formatMinute(minutes % 60);
    }

    public static String formatMinute(int minute) {
        return minute < 10 ? "0" + minute : "" + minute;
    }

    /**
     * How long ago, from seconds: "40 s", "5 min", "3 h", "2 d".
     */
    public static String formatAge(long seconds) {
        // Each unit truncates: 3599 seconds gives 59 min, and 7199 gives 1 h.
        if (seconds < 60) {
            return seconds + " s";
        }
        if (seconds < 3600) {
            return (seconds / 60) + " min";
        }
        if (seconds < 86400) {
            return (seconds / 3600) + " h";
        }
        return (seconds / 86400) + " d";
    }

    private static String format(String pattern, long time) {
        // Locale.US fixes the AM/PM text and digits whatever the device language is.
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(time);
    }
}
