/*
 * A radar time step identified by its millisecond time and its layer. Whether it is live is
 * decided once in the constructor against the clock. Equality compares time and layer, while the
 * hash uses time alone.
 */
package yo.radar.overlay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One time step of a radar layer: the moment a tile overlay shows.
 */
public class TilePeriod {
    private final long time;
    /**
     * Public and mutable. equals reads it but hashCode does not, so changing it never moves the
     * period to another hash bucket.
     */
    public RadarSource layer;

    /**
     * The last step of the cycle.
     */
    public boolean last;

    /**
     * The step that shows the present ("LIVE").
     */
    public boolean live;

    /**
     * The step the timeline starts at.
     */
    public boolean selected;

    /**
     * A step within this span of the present is live and starts out selected.
     */
    private static final long LIVE_SPAN = TimeUnit.MINUTES.toMillis(5);

    public TilePeriod(long time) {
        this.time = time;
        // Judged once at construction and never refreshed: a step 3 minutes away, before or after
        // now, is live and selected; a step 6 minutes away is neither.
        live = Math.abs(System.currentTimeMillis() - time) < LIVE_SPAN;
        selected = live;
    }

    public long getTime() {
        return time;
    }

    /**
     * UTC time of the step, as sent to the tile server.
     */
    public String getTimeString() {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // is not thread-safe. The pattern drops seconds, so steps within the same minute print the
        // same.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    public String getLabel() {
        return getTimeString() + (live ? " live" : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TilePeriod)) return false;
        TilePeriod that = (TilePeriod) o;
        return time == that.time && layer == that.layer;
    }

    @Override
    public int hashCode() {
        // Periods of different layers at the same time share a hash but are not equal.
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return time + "_" + layer;
    }
}
