/*
 * Holds a GMT start and end with an inclusive contains test, plus a static hour-of-day check that
 * handles spans past midnight.
 */
package rs.lib.time;

/**
 * A span of time from start to end, both included.
 */
public class TimeRange {
    public long start;
    public long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(long time) {
        return time >= start && time <= end;
    }

    /**
     * Whether an hour of the day lies from start to end; a span that passes midnight (22 to 6)
     * wraps.
     */
    public static boolean isInRange(float hour, float start, float end) {
        // Unlike contains, this excludes the end hour. Example: 22 to 6 holds 23 and 5.5 but not 6
        // or 12.
        if (start <= end) {
            return hour >= start && hour < end;
        }
        return hour >= start || hour < end;
    }

    @Override
    public String toString() {
        return "[" + TimeUtil.formatGmt(start) + ", " + TimeUtil.formatGmt(end) + "]";
    }
}
