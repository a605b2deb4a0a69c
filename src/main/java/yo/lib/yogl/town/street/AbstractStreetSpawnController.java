/*
 * Drives the timed spawning of one kind of street actor; subclasses supply doSpawn, doCanSpawn and
 * doProvideSaturateCount. start creates a delay script on the stage ticker, subscribes to stage
 * model changes, and, if spawning is allowed, first fills the street with non-entering units and
 * then schedules a delay. Each finished delay spawns an entering unit and schedules the next, so
 * spawns repeat until cancelled. When the moment changes, validateScheduleSpawn starts or cancels
 * the delay to match doCanSpawn. scheduleSpawn and validateScheduleSpawn need start to have run
 * first, since myDelayScript is created there.
 */
package yo.lib.yogl.town.street;

import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.runtime.script.Script;

import rs.lib.time.Ticker;
import rs.lib.util.RandomUtils;

import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class AbstractStreetSpawnController {
	protected Script myDelayScript;
	protected StreetLife myHost;
	private EventListener onStageModelChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent) e).value;
			MomentModelDelta momentDelta = delta.momentModelDelta;
			if (momentDelta != null && momentDelta.moment) {
				validateScheduleSpawn();
			}
			doStageModelChange(delta);
		}
	};
	private final EventListener onDelay = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// A delay that was cancelled still reaches this listener, so it spawns nothing and
			// does not reschedule.
			if (myDelayScript.isCancelled()) return;
			spawn(true);

			scheduleSpawn();
		}
	};
	protected FloatRange2 myDelayRange = null;

	public AbstractStreetSpawnController(StreetLife streetLife) {
		myHost = streetLife;
	}

	public void dispose() {
		doDispose();
		// If start was never called there is no script and no stage listener to remove.
		if (myDelayScript == null) return;
		myDelayScript.onFinishSignal.remove(this.onDelay);
		if (myDelayScript.isRunning()) {
			myDelayScript.cancel();
			myDelayScript = null;
		}
		myHost.getLandscape().getStageModel().onChange.remove(this.onStageModelChange);
	}

	protected void doDispose() {
	}

	/**
	 * Optional.
	 */
	protected void doStageModelChange(YoStageModelDelta stageModelDelta) {
	}

	/**
	 * Saturation places units with isEntrance false, so they appear already on the street rather
	 * than entering from an edge.
	 */
	protected void saturate() {
		int count = doProvideSaturateCount();
		for (int i = 0; i < count; i++) {
			spawn(false);
		}
	}

	protected void doSpawn(boolean isEntrance) {
	}

	/**
	 * Optional.
	 */
	protected int doProvideSaturateCount() {
		return 0;
	}

	protected void scheduleSpawn() {
		// Cancelling first lets a new random delay replace one already counting down.
		if (myDelayScript.isRunning()) myDelayScript.cancel();
		// myDelayRange must be set by the subclass before start, since the delay length is drawn
		// from it.
		long delay = RandomUtils.randomLength(myDelayRange);
		myDelayScript.setDelay(delay);
		myDelayScript.start();
	}

	public final void spawn(boolean isEntrance) {
		doSpawn(isEntrance);
	}

	public void start() {
		doStart();
		Ticker ticker = myHost.getLandscape().getStageModel().ticker;
		myDelayScript = new Script(1000L);
		myDelayScript.setTicker(ticker);
		myDelayScript.onFinishSignal.add(this.onDelay);
		myDelayScript.setPlay(true);
		myHost.getLandscape().getStageModel().onChange.add(this.onStageModelChange);
		if (doCanSpawn()) {
			saturate();
			scheduleSpawn();
		}
	}

	/**
	 * Optional. Called at the beginning of start().
	 */
	protected void doStart() {
	}

	/** @override */
	protected boolean doCanSpawn() {
		return true;
	}

	protected void validateScheduleSpawn() {
		boolean canSpawn = doCanSpawn();
		// Both true or both false need nothing; allowed but idle schedules a delay; disallowed but
		// running cancels it.
		if (canSpawn == myDelayScript.isRunning()) {
			// no change
		}
		else if (canSpawn) {
			scheduleSpawn();
		}
		else {
			myDelayScript.cancel();
		}
	}
}
