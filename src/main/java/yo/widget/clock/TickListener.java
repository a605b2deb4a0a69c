/*
 * Handles each timer tick for the clock state by firing its change signal and re-arming the timer.
 */
package yo.widget.clock;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TickListener implements EventListener {
    final ClockWidgetState state;

    TickListener(ClockWidgetState clockWidgetState) {
        this.state = clockWidgetState;
    }

    @Override
    public void onEvent(Event e) {
        // A missing timer means ticking is off, so the tick is ignored.
        if (this.state.ticker != null) {
            this.state.ticker.stop();
            this.state.changeEvent.dispatch(null);
            long period = this.state.period;
            // The timer is stopped before the delay is reset and started again, so the current
            // period applies to the next tick.
            this.state.ticker.setDelay(period);
            this.state.ticker.start();
        }
    }
}
