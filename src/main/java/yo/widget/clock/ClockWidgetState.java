/*
 * Holds the state for ticking clock updates: a timer, a change signal, a 1000 ms period, and the
 * reset and tick listeners that fire that signal.
 */
package yo.widget.clock;

import android.content.Context;

import app.runtime.App;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.Timer;

public class ClockWidgetState {
    Timer ticker;
    private EventListener resetListener = new ResetListener(this);
    private EventListener tickListener = new TickListener(this);
    public Signal changeEvent = new Signal();
    /**
     * Milliseconds; TickListener re-arms the timer with this delay after each tick.
     */
    long period = 1000;
    private Context context = App.getInstance().getContext();

    public ClockWidgetState() {
    }
}
