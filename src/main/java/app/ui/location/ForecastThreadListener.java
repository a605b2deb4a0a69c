/*
 * Reacts to trial state changes by posting a refresh task to the app's GL thread, so the panel
 * update runs there.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForecastThreadListener implements EventListener {
    final ForecastPanelHolder holder;

    ForecastThreadListener(ForecastPanelHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onEvent(Event event) {
        // Events are dropped while the app is disposing; otherwise a missing GL thread throws.
        if (this.holder.app.isDisposing()) {
            return;
        } else if (this.holder.app.glThread == null) {
            throw new RuntimeException("App.glThreadController is null");
        } else {
            this.holder.app.glThread.post(new ForecastRefreshTask(this));
        }
    }
}
