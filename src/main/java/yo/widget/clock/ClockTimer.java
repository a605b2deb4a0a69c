/*
 * Builds a timer from periodMs and attaches a ClockTickListener, so each timer event is re-emitted
 * on the public dispatcher signal.
 */
package yo.widget.clock;

import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.Timer;

public class ClockTimer {
    public Signal dispatcher = new Signal();
    Timer timer;
    long periodMs = 1000L;
    private EventListener listener = new ClockTickListener(this);

    public ClockTimer() {
        this.timer = new Timer(this.periodMs);
        this.timer.dispatcher.addListener(this.listener);
    }
}
