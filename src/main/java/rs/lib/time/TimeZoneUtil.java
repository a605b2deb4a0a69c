/*
 * Converts zone offsets between float hours and text. parse accepts an optional GMT or UTC prefix
 * and an optional minutes part, format writes signed two-digit hours and minutes, and toTimeZoneId
 * prefixes that text to make a fixed-offset zone id.
 */
package rs.lib.time;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Zone offsets as hours and as text ("+05:30").
 */
public class TimeZoneUtil {

    /**
     * Reads "+05:30", "-3", "5.5" or "GMT+2"; NaN when the text is no offset.
     */
    public static float parse(String s) {
        if (s == null) {
            return Float.NaN;
        }
        String t = s.trim();
        if (t.startsWith("GMT") || t.startsWith("UTC")) {
            // Only the three letters are removed, so "GMT+2" leaves "+2" for parseFloat.
            t = t.substring(3);
        }
        if (t.length() == 0) {
            return Float.NaN;
        }
        try {
            int colon = t.indexOf(':');
            if (colon == -1) {
                return Float.parseFloat(t);
            }
            float hours = Float.parseFloat(t.substring(0, colon));
            float minutes = Float.parseFloat(t.substring(colon + 1)) / 60f;
            // Minutes take the sign of the text: "-03:30" gives -3 - 0.5 = -3.5, and because the
            // check is on the text, "-00:30" gives -0.5.
            return t.startsWith("-") ? hours - minutes : hours + minutes;
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * "+05:30" for 5.5, "-03:00" for -3.
     */
    public static String format(float hours) {
        // Rounds the absolute value to minutes, so -3.5 gives 210 minutes, printed as -03:30.
        int minutes = Math.round(Math.abs(hours) * 60);
        return String.format(Locale.US, "%s%02d:%02d", hours < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /**
     * Java zone id of a fixed offset: "GMT+05:30".
     */
    public static String toTimeZoneId(float hours) {
        return "GMT" + format(hours);
    }

    /**
     * The device zone's offset from UTC now, in minutes.
     */
    public static int getOffsetMinutes() {
        // Uses TimeUtil.now(), so a debug time is followed too.
        return TimeZone.getDefault().getOffset(TimeUtil.now()) / 60000;
    }
}
