/*
 * Predicate for WeatherPoint lists that keeps points whose own interval touches the time range
 * given at construction.
 */
package yo.radar;

import app.collections.ListUtils;
import yo.lib.model.location.weather.WeatherPoint;

final class TimeRangeCondition extends ListUtils.ItemPredicate<WeatherPoint> {
    private final long start;
    private final long end;

    TimeRangeCondition(long start, long end) {
        this.start = start;
        this.end = end;
    }

    // True when the point overlaps the [start, end] range
    @Override
    protected boolean condition() {
        // Both ends are inclusive: a point that ends at 100 still matches a range that starts at
        // 100.
        return item.getEnd() >= start && item.getStart() <= end;
    }
}
