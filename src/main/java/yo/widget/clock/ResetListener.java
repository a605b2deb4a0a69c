/*
 * Forwards any reset event to the clock state's change signal.
 */
package yo.widget.clock;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ResetListener implements EventListener {
    final ClockWidgetState state;

    ResetListener(ClockWidgetState clockWidgetState) {
        this.state = clockWidgetState;
    }

    @Override
    public void onEvent(Event e) {
        // No payload is sent; listeners treat the signal itself as the notice to refresh.
        this.state.changeEvent.dispatch(null);
    }
}
