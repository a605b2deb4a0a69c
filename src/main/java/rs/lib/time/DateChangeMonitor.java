/*
 * Watches a Moment and dispatches onChange, with a null event, only when the day number of its
 * local time differs from the last day seen.
 */
package rs.lib.time;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;

/**
 * Tells when the local date of a moment changes.
 */
public class DateChangeMonitor {
    public Signal onChange = new Signal();

    private Moment myMoment;

    private long myDay;

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            long day = TimeUtil.dayNumberOf(myMoment.getLocalTimeMs());
            if (day == myDay) {
                return;
            }
            myDay = day;
            onChange.dispatch(null);
        }
    };

    public DateChangeMonitor(Moment moment) {
        myMoment = moment;
        // The starting day is read here, so the first dispatch needs an actual day change after
        // construction.
        myDay = TimeUtil.dayNumberOf(moment.getLocalTimeMs());
        moment.onChange.add(onMomentChange);
    }

    public void dispose() {
        myMoment.onChange.removeListener(onMomentChange);
        // Also drops the monitor's own listeners, so the monitor is not reusable after dispose.
        onChange.clear();
    }
}
