/*
 * Routes touch events to the touch controller's down, move or up handler according to the event
 * phase.
 */
package app.ui.location;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ForecastTouchListener implements EventListener {
    final ForecastTouchController controller;

    ForecastTouchListener(ForecastTouchController c) {
        this.controller = c;
    }

    @Override
    public void onEvent(Event e) {
        TouchInputEvent event = (TouchInputEvent)e;
        // While the controller's view is not interactive, every touch is dropped, including an up
        // that ends a gesture begun earlier.
        if (!this.controller.view.isInteractive()) {
            return;
        } else {
            if (event.isDown()) {
                this.controller.onDown(event);
            } else if (event.isMove()) {
                this.controller.onMove(event);
            } else if (event.isUp()) {
                this.controller.onUp(event);
            }

        }
    }
}
