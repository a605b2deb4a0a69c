/*
 * Handles location update events for the clock widget: when the event names the widget's location,
 * it moves the moment model to the event time and reapplies it, then redraws the widget.
 */
package yo.widget.clock;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import rs.lib.util.GeneralUtils;
import yo.host.LocationUpdateEvent;
import yo.lib.model.location.moment.MomentModel;

class LocationChangeListener implements EventListener {
    final ClockWidgetController controller;

    LocationChangeListener(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public void onEvent(Event e) {
        // The cast assumes only LocationUpdateEvent instances are dispatched to this listener.
        LocationUpdateEvent event = (LocationUpdateEvent) e;
        // Both the raw info id and the resolved id are compared, because the event may carry
        // either form.
        if (GeneralUtils.equalsNullSafe(this.controller.widgetModel.getLocation().getInfo().getId(), event.locationId) || GeneralUtils.equalsNullSafe(this.controller.widgetModel.getLocation().getResolvedId(), event.locationId)) {
            MomentModel model = this.controller.widgetModel.getMomentModel();
            model.moment.setLocalTimeMs(event.time);
            // Everything is invalidated before apply so all parts of the model recompute for the
            // new time.
            model.invalidateAll();
            model.apply();
        }
        // The widget is redrawn for every event, including ones about other locations.
        this.controller.update();
    }
}
