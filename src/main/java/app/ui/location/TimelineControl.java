/*
 * Links the forecast bar's previous and next buttons to the location's moment and relays moment
 * changes to the bar's layout. init must run after the manager has a bar, and dispose removes the
 * same listeners.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

/**
 * Keeps the forecast navigation bar in step with the location's moment: each moment change lays
 * the bar out again, and its previous and next buttons move the moment a day back or on.
 */
public class TimelineControl {

    private final ForecastControlManager manager;

    private final EventListener momentListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            ForecastNavigationBar bar = manager.getBar();
            // The bar may be absent; then the change is ignored.
            if (bar != null) {
                bar.invalidate();
            }
        }
    };

    private final EventListener prevListener = e -> moveDay(-1);
    private final EventListener nextListener = e -> moveDay(1);

    /**
     * A day before today is not shown: going back past it goes live.
     */
    private void moveDay(int days) {
        Moment moment = this.manager.getContext().getLocationHolder().getMomentModel().moment;
        // Shifts the local time by whole days; -1 subtracts one TimeUtil.DAY_MS.
        long time = moment.getLocalTimeMs() + days * TimeUtil.DAY_MS;
        // A target earlier than real time switches to live instead of setting a day.
        if (time < moment.getRealTime()) {
            moment.setLive();
        } else {
            moment.setLocalDay(time);
        }
        // Nothing takes effect until apply, which runs after either branch.
        moment.apply();
    }

    public TimelineControl(ForecastControlManager manager) {
        this.manager = manager;
    }

    public void init() {
        // Needs getBar() non-null here, since both buttons are read directly.
        this.manager.getContext().getLocationHolder().getMomentModel().moment.onChange.add(this.momentListener);
        this.manager.getBar().prevButton.onAction.add(this.prevListener);
        this.manager.getBar().nextButton.onAction.add(this.nextListener);
    }

    public void dispose() {
        this.manager.getContext().getLocationHolder().getMomentModel().moment.onChange.remove(this.momentListener);
        this.manager.getBar().prevButton.onAction.remove(this.prevListener);
        this.manager.getBar().nextButton.onAction.remove(this.nextListener);
    }
}
