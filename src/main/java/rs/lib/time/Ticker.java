/*
 * Drives a scene's frames: a Timer firing every FRAME_MS calls tick() through a listener, and
 * tick() measures the real time since the previous tick and broadcasts onTick. A TimerQueue runs
 * alongside and is running only while the ticker is both running and playing. dispose() stops the
 * timer, detaches the listener, disposes the queue and clears the onTick listeners.
 */
package rs.lib.time;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.Timer;

/**
 * Frame clock of a scene: it runs from its making until setRunning(false), ticking about sixty
 * times a second on the thread it was made on. While playing, time advances by the real time
 * between ticks; paused, ticks carry no time.
 */
public class Ticker {
    public static final long FRAME_MS = 16;

    public Signal onTick = new Signal();

    /**
     * Milliseconds since the previous tick, 0 while paused.
     */
    public long deltaMs;

    /**
     * Milliseconds of play since the ticker was made.
     */
    public long elapsedMs;

    private final Timer myTimer;

    private final TimerQueue myTimerQueue = new TimerQueue();

    private boolean myIsPlay = true;

    /**
     * -1 means there has been no tick since the ticker was made or restarted, so the first tick
     * carries 0 instead of the whole gap.
     */
    private long myLastTickMs = -1;

    /**
     * Held in a field so that dispose() can remove the same instance it added.
     */
    private EventListener onTimer = new TickerTimerListener(this);

    public Ticker() {
        myTimer = new Timer(FRAME_MS);
        myTimer.dispatcher.add(onTimer);
        setRunning(true);
    }

    final void tick() {
        long now = System.currentTimeMillis();
        // Example: ticks at 1000 and 1017 ms give a delta of 17. While paused, myLastTickMs still
        // advances, so unpausing does not add the paused time.
        deltaMs = myIsPlay && myLastTickMs != -1 ? now - myLastTickMs : 0;
        myLastTickMs = now;
        elapsedMs += deltaMs;
        onTick.dispatch(null);
    }

    public long getTime() {
        return elapsedMs;
    }

    public TimerQueue getTimerQueue() {
        return myTimerQueue;
    }

    public void setRunning(boolean value) {
        if (value) {
            // Reset so that the time spent stopped is not counted by the next tick.
            myLastTickMs = -1;
        }
        myTimer.setRunning(value);
        // The queue runs only while the ticker is both running and playing; setPlay keeps the same
        // rule from the other side.
        myTimerQueue.setRunning(value && myIsPlay);
    }

    public void setPlay(boolean value) {
        myIsPlay = value;
        myTimerQueue.setRunning(value && myTimer.isRunning());
    }

    public void dispose() {
        myTimer.stop();
        myTimer.dispatcher.removeListener(onTimer);
        myTimerQueue.dispose();
        onTick.clear();
    }

    private static class TickerTimerListener implements EventListener {
        final Ticker ticker;

        TickerTimerListener(Ticker ticker) {
            this.ticker = ticker;
        }

        @Override
        public void onEvent(Event e) {
            ticker.tick();
        }
    }
}
