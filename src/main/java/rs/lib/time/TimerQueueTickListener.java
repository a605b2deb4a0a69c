/*
 * On each tick, takes the queue's events that are due by the current clock less the total paused
 * time, runs them, then asks the queue to tick again.
 */
package rs.lib.time;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

import java.util.ArrayList;

/**
 * Fires the queue's events whose time has come, then schedules the next tick.
 */
class TimerQueueTickListener implements EventListener {
	final TimerQueue queue;

	TimerQueueTickListener(TimerQueue queue) {
		this.queue = queue;
	}

	@Override
	public void onEvent(Event e) {
		long t = System.currentTimeMillis() - queue.pausedTotal;
		// Due events are collected first and run afterwards, so events that a callback adds are
		// not fired in this pass.
		ArrayList<TimerEvent> due = new ArrayList<TimerEvent>();
		// Only the head of the list is checked, so events are taken in list order until one is not
		// yet due.
		while (queue.events.size() != 0 && queue.events.get(0).fireTime <= t) {
			due.add(queue.events.remove(0));
		}
		for (TimerEvent evt : due) {
			evt.run(false);
		}
		// The queue ticks again only while it still has its event list.
		if (queue.events != null) {
			queue.tick();
		}
	}
}
