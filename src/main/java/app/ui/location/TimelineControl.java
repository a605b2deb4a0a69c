package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Keeps the forecast navigation bar in step with the location's moment: each moment change lays
 * the bar out again.
 */
public class TimelineControl {

    private final ForecastControlManager manager;

    private final EventListener momentListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            ForecastNavigationBar bar = manager.getBar();
            if (bar != null) {
                bar.invalidate();
            }
        }
    };

    public TimelineControl(ForecastControlManager manager) {
        this.manager = manager;
    }

    public void init() {
        this.manager.getContext().getLocationHolder().getMomentModel().moment.onChange.add(this.momentListener);
    }

    public void dispose() {
        this.manager.getContext().getLocationHolder().getMomentModel().moment.onChange.remove(this.momentListener);
    }
}
