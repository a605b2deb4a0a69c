/*
 * Keeps the location's moment model in step with the forecast panel: when the panel's moment
 * changes, it refreshes the debug overlay and copies the panel's moment into the model.
 */
package app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForecastMomentListener implements EventListener {
    final ForecastPanelHolder holder;

    ForecastMomentListener(ForecastPanelHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onEvent(Event e) {
        // The holder clears this flag only after createPanel has copied the model's moment into
        // the panel, so that first copy is not written back.
        if(this.holder.suppressEvents) {
            return;
        } else {
            this.holder.app.getStageHolder().debugView.getOverlay().refresh();
            this.holder.app.getLocationHolder().getMomentModel().moment.setMoment(this.holder.panel.getMoment());
        }
    }
}
