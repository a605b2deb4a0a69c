/*
 * Keeps TimerEvents sorted by fire time on a clock that runs only while the queue is running: wall
 * time minus pausedTotal, which setRunning(true) grows by each stopped stretch. One Timer is
 * switched on, with the tick listener attached, only while the queue runs and holds events.
 * scheduleNext reloads the Timer's delay to reach the head event whenever the head changes. Events
 * leaving through removeEvent or clearEvents are run with onClear set to true, and dispose clears
 * and nulls the state, so the queue cannot be used afterwards.
 */
package rs.lib.time;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import java.util.ArrayList;
import rs.lib.util.Timer;

/**
 * Fires queued events in order of their fire time. Time spent while paused is not counted.
 */
public class TimerQueue  {
	private EventListener tickListener = new TimerQueueTickListener(this);
	private Timer ticker;
	private boolean running;
	/**
	 * The events list ordered by time ascending.
	 */
	ArrayList<TimerEvent> events;
	private long pausedAt = -1;
	long pausedTotal = 0;
	
	public TimerQueue() {
		super();
		this.running = false;
		this.ticker = new Timer(1000);
		this.events = new ArrayList<TimerEvent>();
		// The queue starts stopped with pausedAt set now, so the first setRunning(true) also
		// leaves the time since construction out of the clock.
		this.pausedAt = System.currentTimeMillis();
	}
	
	final void scheduleNext() {
		if(!this.ticker.isRunning()) return;
		this.ticker.stop();
		if(!this.running) return;
		if(this.events.size() == 0) return;
		TimerEvent evt = this.events.get(0);
		long t = System.currentTimeMillis() - this.pausedTotal;
		// E.g. a head fireTime of 5000 at clock 4200 gives an 800 ms delay; overdue events get 0.
		long dt = evt.fireTime - t;
		dt = Math.max(0, dt);
		this.ticker.setDelay(dt);
		this.ticker.start();
	}
	
	private void updateTicker() {
		boolean first = this.running && this.events.size() != 0;
		if(this.ticker.isRunning() == first) return;
		if(first){
			this.ticker.dispatcher.add(this.tickListener);
			this.ticker.setRunning(true);
			this.scheduleNext();
		}else {
			this.ticker.dispatcher.removeListener(this.tickListener);
			this.ticker.setRunning(false);
		}
	}



	public void clearEvents() {
		int n = this.events.size();
		for(int i = 0; i < n; i++){
			this.events.get(i).run(true);
		}
		this.events = new ArrayList<TimerEvent>();
		this.updateTicker();
	}
	
	public void tick() {
		if(this.ticker.isRunning() && this.events.size() != 0 && this.running) {
			this.scheduleNext();
		}
		
		this.updateTicker();
	};
	
	public void dispose() {
		this.clearEvents();
		this.setRunning(false);
		this.ticker = null;
		this.events = null;
	}
	
	public void setRunning(boolean value) {
		if(this.running == value) return;
		if(!value){
			this.running = false;
			this.pausedAt = System.currentTimeMillis();
		}else {
			this.running = true;
			if(this.pausedAt != -1){
				long t = System.currentTimeMillis();
				this.pausedTotal += t - this.pausedAt;
			}
		}
		this.updateTicker();
	};
	
	public void removeEvent(TimerEvent evt) {
		int i = this.events.indexOf(evt);
		
		if(i == -1)
		{
			AppLog.error("TimerQueue.removeEvent(), event not found");
			return;
		}
		
		this.events.remove(i);
		evt.run(true);
		this.updateTicker();
		if(i == 0) this.scheduleNext();
	}
	
	public TimerEvent addEvent(TimerEvent evt) {
		int k = 0;
		evt.fireTime = System.currentTimeMillis() - this.pausedTotal + evt.delay;
		int n = this.events.size();
		for(k = 0; k < n; k++){
			long t = this.events.get(k).fireTime;
			// The strict < puts a new event after existing ones with the same fire time, so ties
			// fire in insertion order.
			if(evt.fireTime < t) break;
		}
		this.events.add(k, evt);
		this.updateTicker();
		
		if(k==0) this.scheduleNext();
		return evt;
	}
	
}
