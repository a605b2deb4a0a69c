/*
 * Copies the location's moment into the forecast panel while raising the holder's suppressEvents
 * flag.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Copies the location's moment into the forecast panel; the panel's own change is not written
 * back meanwhile.
 */
class LocationChangeListener implements EventListener {
    final ForecastPanelHolder holder;

    LocationChangeListener(ForecastPanelHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onEvent(Event e) {
        // Does nothing until the holder has a panel.
        if (this.holder.panel == null) {
            return;
        }
        // Saves and restores the flag, so a copy made while it was already raised leaves it
        // raised.
        boolean suppressed = this.holder.suppressEvents;
        this.holder.suppressEvents = true;
        this.holder.panel.getMoment().setMoment(this.holder.app.getLocationHolder().getMomentModel().moment);
        this.holder.suppressEvents = suppressed;
    }
}
