/*
 * Checks the time helpers by tracing one fixed instant through zone offsets given in fractional
 * hours, day boundaries, text parsing and formatting, and the Moment model. A local time is a
 * plain millisecond value shifted by the offset, so the day, hour and weekday readers applied to
 * it give the place's own calendar. The Moment tests show whether GMT or local time stays fixed
 * when the zone changes, and that listeners are told only through apply.
 */
package rs.lib.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import org.junit.Test;

import java.util.Calendar;

/**
 * GMT and local times of a place, day arithmetic and the texts times are written as.
 */
public class TimeTest {
    /**
     * 2014-06-10 21:30:00 UTC
     */
    private static final long GMT = TimeUtil.toMillis(2014, 6, 10, 21, 30, 0);

    @Test
    public void localTimeOfAZoneFallsOnItsOwnDate() {
        // An offset of 5.5 hours moves 21:30 to 03:00, which falls on the next day, so the local
        // value crosses midnight while the GMT value does not.
        long local = TimeUtil.gmtToLocal(GMT, 5.5f);
        assertEquals("2014-06-11T03:00:00Z", TimeUtil.formatGmt(local));
        assertEquals(GMT, TimeUtil.localToGmt(local, 5.5f));
        assertEquals(11, TimeUtil.getDayOfMonth(local));
        assertEquals(3, TimeUtil.getHour(local));
        // The delta is 1 because the local value lies one calendar day after the GMT value. The
        // west value, at 18:30, stays on the GMT day and gives 0.
        assertEquals(1, TimeUtil.getDayDelta(local, GMT));
        assertEquals(TimeUtil.toMillis(2014, 6, 11, 0, 0, 0), TimeUtil.getDayStart(local));

        // An offset of -3 hours gives 18:30, which getHours reads back as the fraction 18.5.
        long west = TimeUtil.gmtToLocal(GMT, -3f);
        assertEquals(18.5f, TimeUtil.getHours(west), 0.0001f);
        assertEquals(0, TimeUtil.getDayDelta(west, GMT));
        // The weekday follows the shifted value, so the two places are one weekday apart.
        assertEquals(Calendar.TUESDAY, TimeUtil.getDayOfWeek(west));
        assertEquals(Calendar.WEDNESDAY, TimeUtil.getDayOfWeek(local));
    }

    @Test
    public void timesBeforeEpochTruncateDownward() {
        // One millisecond before the epoch must fall back to the previous day's start, minus one
        // day. Truncating toward zero would give day 0.
        long t = -1;
        assertEquals(-TimeUtil.DAY_MS, TimeUtil.getDayStart(t));
        assertEquals(-1, TimeUtil.dayNumberOf(t));
    }

    @Test
    public void textsRoundTrip() {
        assertEquals(GMT, TimeUtil.parseGmt(TimeUtil.formatGmt(GMT)));
        // The seconds may be left out of the text, and the parse still gives the same instant.
        assertEquals(GMT, TimeUtil.parseGmt("2014-06-10T21:30"));
        // Text that is not a time gives the NaN marker instead of throwing.
        assertEquals(TimeUtil.NaN, TimeUtil.parseGmt("soon"));
        assertEquals(TimeUtil.getDayStart(GMT), TimeUtil.parseDate(TimeUtil.formatDate(GMT)));

        // A zone is written as signed hours and minutes, so +05:30 becomes 5.5 hours.
        assertEquals(5.5f, TimeZoneUtil.parse("+05:30"), 0f);
        assertEquals(-3.5f, TimeZoneUtil.parse("-03:30"), 0f);
        // An empty zone text gives float NaN, which has to be tested with Float.isNaN because NaN
        // is never equal to itself.
        assertTrue(Float.isNaN(TimeZoneUtil.parse("")));
        assertEquals("-03:30", TimeZoneUtil.format(-3.5f));
        assertEquals("GMT+05:30", TimeZoneUtil.toTimeZoneId(5.5f));

        long local = TimeUtil.gmtToLocal(GMT, 5.5f);
        // The pattern picks the clock. H gives 24-hour text with no marker, and h gives 12-hour
        // text with AM or PM appended.
        assertEquals("3:00", TimeFormatter.of("H:mm").formatTime(local, false, true));
        assertEquals("3:00 AM", TimeFormatter.of("h:mm").formatTime(local, false, true));
        assertEquals("", TimeFormatter.of("H:mm").formatAmPm(local));
        // The fraction 12 + 5/60 hours is written back as 12:05.
        assertEquals("12:05", TimeFormatter.formatHours(12 + 5 / 60f));
    }

    @Test
    public void momentKeepsGmtWhenItsZoneChanges() {
        Moment moment = new Moment();
        moment.setTimeZone(3);
        // Under zone +3 the local value is GMT plus 3 hours. Setting it this way must give back
        // the same GMT.
        moment.setLocalTimeMs(TimeUtil.gmtToLocal(GMT, 3));
        assertFalse(moment.isLive());
        assertEquals(GMT, moment.getGmt());

        // A zone change keeps GMT and moves local time: under -2, local time is two hours before
        // GMT.
        moment.setTimeZone(-2);
        assertEquals(GMT, moment.getGmt());
        assertEquals(GMT - 2 * TimeUtil.HOUR_MS, moment.getLocalTimeMs());

        // With the local lock on, a zone change keeps local time and moves GMT instead. Local time
        // is GMT-2h, so under +4 the GMT becomes local-4h, six hours before the original instant.
        moment.setLocalLock(true);
        long local = moment.getLocalTimeMs();
        moment.setTimeZone(4);
        assertEquals(local, moment.getLocalTimeMs());
        assertEquals(GMT - 6 * TimeUtil.HOUR_MS, moment.getGmt());
    }

    @Test
    public void wholeDayMomentSpansTheLocalDayInGmt() {
        Moment moment = new Moment();
        moment.setTimeZone(5.5f);
        // The day is three days ahead of the place's today, so the moment is neither current nor
        // live.
        long day = TimeUtil.getDayStart(TimeUtil.getLocalNow(5.5f)) + 3 * TimeUtil.DAY_MS;
        moment.setLocalDay(day);

        assertEquals(Moment.DAY, moment.getDayPart());
        assertFalse(moment.isCurrent());
        assertEquals(TimeUtil.localToGmt(day, 5.5f), moment.getStart());
        // A whole-day moment starts at local midnight converted to GMT and lasts exactly one day.
        assertEquals(TimeUtil.DAY_MS, moment.getEnd() - moment.getStart());
        assertEquals(day, moment.getLocalDayStart());

        moment.setLocalDay(TimeUtil.getLocalNow(5.5f));
        assertTrue(moment.isLive());
        assertTrue(moment.isToday());

        // Going live drops the day part, and the start becomes the moment's current GMT.
        moment.setLive();
        assertNull(moment.getDayPart());
        assertEquals(moment.getGmt(), moment.getStart());
    }

    @Test
    public void changesAreToldOnceOnApply() {
        Moment moment = new Moment();
        // The one-element array lets the anonymous listener bump a counter that the test can read.
        final int[] changes = {0};
        moment.onChange.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                changes[0]++;
            }
        });
        moment.setTimeZone(2);
        moment.setGmt(GMT);
        moment.apply();
        // Two changes followed by two applies give a single event. Changes collect until apply,
        // and an apply with nothing pending tells no one.
        moment.apply();
        assertEquals(1, changes[0]);

        // Setting the zone the moment already has is not a change, so the next apply stays silent.
        moment.setTimeZone(2);
        moment.apply();
        assertEquals(1, changes[0]);
    }
}
