/*
 * Converts between GMT and zone-local millisecond values by adding the zone offset, rounded to
 * whole milliseconds, and splits values into days and hours with floor division, so times before
 * 1970 still fall on the right day. The clock can be shifted for debugging: now() adds the real
 * time elapsed since the shift to the debug time, and onDebugGmtChange tells listeners. Text
 * formats all use UTC, so a local value prints as its local clock reading; calendar fields come
 * from CalendarUtil's calendar.
 */
package rs.lib.time;

import app.runtime.event.Signal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time arithmetic on millisecond values. A GMT time is UTC milliseconds; a local time of a place
 * is its GMT time shifted by the place's zone offset, so the calendar fields of a local time are
 * read as if it were UTC. Zone offsets are hours (5.5 for UTC+05:30).
 */
public class TimeUtil {
    public static final long DAY_MS = 86400000L;

    public static final long HOUR_MS = 3600000L;

    /**
     * The value of a time that is not set.
     */
    public static final long NaN = 0L;

    /**
     * Dispatched when the debug time is set or cleared.
     */
    public static final Signal onDebugGmtChange = new Signal();

    /**
     * NaN means no debug time is set, so the real clock is used.
     */
    private static long ourDebugGmt = NaN;

    /**
     * The real clock reading when the debug time was set; now() adds the real time passed since
     * then.
     */
    private static long ourDebugSetAt;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Current GMT time; after setDebugGmt it runs on from the debug time.
     */
    public static long now() {
        long now = System.currentTimeMillis();
        if (ourDebugGmt != NaN) {
            // Example: debug time set to 1000 when the real clock read 50000; at real time 53000,
            // now() returns 4000.
            return ourDebugGmt + (now - ourDebugSetAt);
        }
        return now;
    }

    /**
     * Moves the clock to the given GMT time; NaN returns to the real time.
     */
    public static void setDebugGmt(long gmt) {
        ourDebugGmt = gmt;
        ourDebugSetAt = System.currentTimeMillis();
        onDebugGmtChange.dispatch(null);
    }

    public static boolean isNaN(long time) {
        return time == NaN;
    }

    public static long hoursToMillis(float hours) {
        // Rounded to whole milliseconds: 5.5 hours gives 19800000.
        return Math.round(hours * HOUR_MS);
    }

    public static long gmtToLocal(long gmt, float timeZone) {
        return gmt + hoursToMillis(timeZone);
    }

    public static long localToGmt(long local, float timeZone) {
        return local - hoursToMillis(timeZone);
    }

    /**
     * GMT time as the device's own zone shows it.
     */
    public static long toLocal(long gmt) {
        // Uses the device zone's offset at that instant, so daylight saving is followed.
        return gmt + TimeZone.getDefault().getOffset(gmt);
    }

    public static long getLocalNow(float timeZone) {
        return gmtToLocal(now(), timeZone);
    }

    /**
     * Start of the current local day of a zone.
     */
    public static long getLocalTodayDate(float timeZone) {
        return getDayStart(getLocalNow(timeZone));
    }

    public static long getDayStart(long time) {
        // floorDiv rounds toward minus infinity, so -1 ms gives -DAY_MS, the start of the day
        // before, where plain division would give 0.
        return Math.floorDiv(time, DAY_MS) * DAY_MS;
    }

    /**
     * The day start of the time plus the given hours.
     */
    public static long setHours(long time, float hours) {
        // Hours are counted from the day start, not added to the time, so 25 hours gives 01:00 of
        // the next day.
        return getDayStart(time) + hoursToMillis(hours);
    }

    /**
     * Today's date (of the device) at the given hour.
     */
    public static long fromFloat(float hours) {
        return setHours(toLocal(now()), hours);
    }

    /**
     * Days since 1970-01-01.
     */
    public static long dayNumberOf(long time) {
        return Math.floorDiv(time, DAY_MS);
    }

    /**
     * Calendar days from b to a: 1 when a is the day after b.
     */
    public static long getDayDelta(long a, long b) {
        // Works on whole day numbers, so 23:59 and 00:01 of the next day are 1 apart although only
        // minutes separate them.
        return dayNumberOf(a) - dayNumberOf(b);
    }

    /**
     * Compares the dates of two times: by day when withYear, otherwise by month and day alone.
     */
    public static int compareDates(long a, long b, boolean withYear) {
        if (withYear) {
            return Long.signum(getDayDelta(a, b));
        }
        // Compares months first, then days; the year is ignored, so 1 March of any two years
        // compare equal.
        int d = getMonth(a) - getMonth(b);
        if (d == 0) {
            d = getDayOfMonth(a) - getDayOfMonth(b);
        }
        return Integer.signum(d);
    }

    public static boolean isToday(long gmt) {
        // Both sides use the device zone, not a place's zone.
        return getDayDelta(toLocal(gmt), toLocal(now())) == 0;
    }

    public static long toHours(long time) {
        return Math.floorDiv(time, HOUR_MS);
    }

    public static long toMinuteCount(long time) {
        return Math.floorDiv(time, 60000L);
    }

    /**
     * Hours of the day with their fraction: 13.5 at half past one.
     */
    public static float getHours(long time) {
        // Milliseconds since the day start divided by one hour: 13:30 gives 13.5.
        return (time - getDayStart(time)) / (float) HOUR_MS;
    }

    public static int getHour(long time) {
        return field(time, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        return field(time, Calendar.MINUTE);
    }

    public static int getSecond(long time) {
        return field(time, Calendar.SECOND);
    }

    public static int getYear(long time) {
        return field(time, Calendar.YEAR);
    }

    /**
     * Month from 0 (January) to 11.
     */
    public static int getMonth(long time) {
        return field(time, Calendar.MONTH);
    }

    public static int getDayOfMonth(long time) {
        return field(time, Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week from 1 (Sunday) to 7 (Saturday).
     */
    public static int getDayOfWeek(long time) {
        return field(time, Calendar.DAY_OF_WEEK);
    }

    /**
     * The time of the given date, month from 1 (January).
     */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = CalendarUtil.createCalendar();
        // Cleared first so that fields not set, such as milliseconds, are zero instead of taken
        // from the current time.
        c.clear();
        // Calendar months start at 0, so the 1-based month is lowered by one.
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    /**
     * Whether the clock shows AM/PM for this format.
     */
    public static boolean useAmPm(TimeFormatter format, long time) {
        return !format.is24Hour();
    }

    /**
     * "2014-06-10T12:00:00Z"
     */
    public static String formatGmt(long time) {
        return createFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(time);
    }

    /**
     * Reads formatGmt's text, also without seconds or the closing Z; NaN when the text is not a
     * time.
     */
    public static long parseGmt(String s) {
        if (s == null) {
            return NaN;
        }
        // The closing Z is dropped, and the length picks the pattern: "yyyy-MM-ddTHH:mm" is 16
        // characters, so anything longer is read with seconds.
        String t = s.endsWith("Z") ? s.substring(0, s.length() - 1) : s;
        String pattern = t.length() > 16 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm";
        try {
            // Parsed in UTC, so the text is read as a GMT time; SimpleDateFormat.parse reads from
            // the start and may ignore trailing text.
            return createFormat(pattern, Locale.US).parse(t).getTime();
        } catch (ParseException e) {
            return NaN;
        }
    }

    /**
     * "2014-06-10"
     */
    public static String formatDate(long time) {
        return createFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    /**
     * The date in the given language, such as "Tue, 10 Jun".
     */
    public static String formatDate(long time, String language) {
        // The language code makes a bare Locale, so the weekday and month names follow that
        // language.
        return createFormat("EEE, d MMM", new Locale(language)).format(time);
    }

    public static long parseDate(String s) {
        if (s == null) {
            return NaN;
        }
        try {
            return createFormat("yyyy-MM-dd", Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            return NaN;
        }
    }

    private static int field(long time, int field) {
        Calendar c = CalendarUtil.createCalendar();
        c.setTimeInMillis(time);
        return c.get(field);
    }

    private static SimpleDateFormat createFormat(String pattern, Locale locale) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        // Every format works in UTC, so a local time prints as its local clock reading and a GMT
        // time prints as GMT.
        f.setTimeZone(UTC);
        return f;
    }
}
