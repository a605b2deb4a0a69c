/*
 * Keeps the time a place is displayed at as either live, where every getter reads TimeUtil.now()
 * afresh, or a fixed GMT instant, together with a zone offset in hours and an optional whole-day
 * mark. Every getter derives from these fields: local time is GMT shifted by the zone, and a day
 * span comes from the local day start converted back to GMT. Setters only flag the change, and
 * listeners on onChange hear of it when apply() is called, so several setters can be batched into
 * one event.
 */
package rs.lib.time;

import app.runtime.event.Event;
import app.runtime.event.Signal;

/**
 * The time a place is shown at: live (now), a chosen time, or a whole chosen day. It knows the
 * place's zone, so it gives the same instant as GMT and as local time. Changes are collected and
 * told once by apply().
 */
public class Moment {
    /**
     * Day part of a moment that stands for a whole day.
     */
    public static final String DAY = "day";

    /**
     * Gets one CHANGE event for each apply() that follows at least one change.
     */
    public Signal onChange = new Signal();

    /**
     * Zone offset in hours, added to GMT to get the place's local time.
     */
    private float myTimeZone = 0;

    /**
     * While true, myGmt is ignored and getGmt reads the clock on each call, so the shown time
     * moves on by itself.
     */
    private boolean myIsLive = true;

    /**
     * The chosen GMT time, when not live.
     */
    private long myGmt = TimeUtil.NaN;

    /**
     * Either DAY or null: setGmt and setLive clear it, and setLocalDay sets it.
     */
    private String myDayPart = null;

    /**
     * When set, a zone change keeps the local clock reading of a chosen time and moves its GMT
     * instead.
     */
    private boolean myIsLocalLock = false;

    /**
     * Set by every change and cleared by apply(), so several changes lead to a single event.
     */
    private boolean myIsChanged = false;

    public Moment() {
    }

    /**
     * Copies every state field, but not the listeners or the other moment's changed flag, and only
     * marks this moment changed; nothing is dispatched until apply().
     */
    public void assign(Moment m) {
        myTimeZone = m.myTimeZone;
        myIsLive = m.myIsLive;
        myGmt = m.myGmt;
        myDayPart = m.myDayPart;
        myIsLocalLock = m.myIsLocalLock;
        invalidate();
    }

    /**
     * Takes the other moment's time and tells the listeners.
     */
    public void setMoment(Moment m) {
        assign(m);
        apply();
    }

    public float getTimeZone() {
        return myTimeZone;
    }

    /**
     * Moves the moment to another zone; the GMT time stays, unless the local time is locked.
     */
    public void setTimeZone(float value) {
        if (myTimeZone == value) {
            return;
        }
        // Read before the zone changes, so this is the local time under the old offset. Example:
        // GMT 12:00 at zone 2 is local 14:00; with the lock on and a new zone of 5, GMT becomes
        // 09:00 and the local time stays 14:00.
        long local = getLocalTimeMs();
        myTimeZone = value;
        // A live moment has no stored GMT to move, so the lock only acts on a chosen time.
        if (myIsLocalLock && !myIsLive) {
            myGmt = TimeUtil.localToGmt(local, value);
        }
        invalidate();
    }

    public void setLocalLock(boolean value) {
        myIsLocalLock = value;
    }

    public long getGmt() {
        // Two calls on a live moment can differ, because each reads the clock again, including any
        // debug shift.
        return myIsLive ? TimeUtil.now() : myGmt;
    }

    public void setGmt(long gmt) {
        myIsLive = false;
        myDayPart = null;
        myGmt = gmt;
        invalidate();
    }

    public long getLocalTimeMs() {
        return TimeUtil.gmtToLocal(getGmt(), myTimeZone);
    }

    public void setLocalTimeMs(long local) {
        setGmt(TimeUtil.localToGmt(local, myTimeZone));
    }

    /**
     * The place's local time now, whatever the moment shows.
     */
    public long getRealTime() {
        return TimeUtil.getLocalNow(myTimeZone);
    }

    /**
     * Shows a whole local day: today's day goes live, another day is shown at its noon.
     */
    public void setLocalDay(long localDay) {
        // Truncated to the day start, so any time within the day picks the same day.
        long day = TimeUtil.getDayStart(localDay);
        // Compared with today in this moment's zone, not in the device's zone.
        if (day == TimeUtil.getLocalTodayDate(myTimeZone)) {
            myIsLive = true;
            myGmt = TimeUtil.NaN;
        }
        else {
            myIsLive = false;
            // The moment sits at local noon of that day. Example: a day start of 0 at zone 3
            // stores GMT 09:00 (local 12:00), so getLocalDayStart still finds that day.
            myGmt = TimeUtil.localToGmt(day + 12 * TimeUtil.HOUR_MS, myTimeZone);
        }
        // Set in both branches, so a live today also reports a whole day.
        myDayPart = DAY;
        invalidate();
    }

    /**
     * DAY when the moment stands for a whole day, null for a time.
     */
    public String getDayPart() {
        return myDayPart;
    }

    /**
     * Start of the local day shown.
     */
    public long getLocalDayStart() {
        return TimeUtil.getDayStart(getLocalTimeMs());
    }

    /**
     * Start of the GMT span the moment covers: the day for a whole day, the instant otherwise.
     */
    public long getStart() {
        if (myDayPart == null) {
            return getGmt();
        }
        // Local midnight of the shown day converted back to GMT. Example: at zone 2, any local
        // time on a day gives 22:00 GMT of the day before.
        return TimeUtil.localToGmt(getLocalDayStart(), myTimeZone);
    }

    /**
     * For a whole day the span ends exactly DAY_MS after getStart; a plain time is an empty span
     * whose start equals its end.
     */
    public long getEnd() {
        if (myDayPart == null) {
            return getGmt();
        }
        return getStart() + TimeUtil.DAY_MS;
    }

    /**
     * Hour of the local time shown, with its fraction.
     */
    public float getLocalRealHour() {
        return TimeUtil.getHours(getLocalTimeMs());
    }

    public void setLive() {
        myIsLive = true;
        myDayPart = null;
        myGmt = TimeUtil.NaN;
        invalidate();
    }

    public boolean isLive() {
        return myIsLive;
    }

    /**
     * Shows the present: live, or today as a whole day.
     */
    public boolean isCurrent() {
        return myIsLive;
    }

    public boolean isToday() {
        // Compares the day numbers of the shown local time and the place's real local time, both
        // in this zone; isTomorrow needs a difference of exactly 1.
        return TimeUtil.getDayDelta(getLocalTimeMs(), getRealTime()) == 0;
    }

    public boolean isTomorrow() {
        return TimeUtil.getDayDelta(getLocalTimeMs(), getRealTime()) == 1;
    }

    /**
     * Marks the moment changed; apply() tells it.
     */
    public void invalidate() {
        myIsChanged = true;
    }

    public boolean isChanged() {
        return myIsChanged;
    }

    /**
     * Tells the listeners once when the moment has changed since the last apply.
     */
    public void apply() {
        // Returns without dispatching when nothing changed, so repeated apply() calls stay silent.
        if (!myIsChanged) {
            return;
        }
        // Cleared before the dispatch, so a listener that changes the moment and calls apply()
        // again causes a fresh event.
        myIsChanged = false;
        onChange.dispatch(new Event(Event.CHANGE));
    }

    @Override
    public String toString() {
        return "live=" + myIsLive + ", gmt=" + TimeUtil.formatGmt(getGmt()) + ", timeZone=" + myTimeZone + ", dayPart=" + myDayPart;
    }
}
