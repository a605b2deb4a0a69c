/*
 * Handles each tick of the owner's timer: stops it, fires the owner's signal with no payload, then
 * restarts it with the owner's current period.
 */
package yo.widget.clock;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ClockTickListener implements EventListener {
    final ClockTimer owner;

    ClockTickListener(ClockTimer owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Event e) {
        owner.timer.stop();
        owner.dispatcher.dispatch(null);
        owner.timer.setDelay(this.owner.periodMs);
        owner.timer.start();
    }
}
