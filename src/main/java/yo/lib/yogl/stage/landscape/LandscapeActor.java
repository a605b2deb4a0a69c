/*
 * Base actor for landscape animations that follows the stage model's play state while it is on
 * stage. When added, it copies the current play flag, subscribes to play changes and takes the
 * stage ticker. When removed, it stops, unsubscribes and drops the ticker. A missing stage or
 * stage model throws with diagnostic state in debug builds, but returns quietly in release builds.
 */
package yo.lib.yogl.stage.landscape;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.display.DisplayObject;
import app.runtime.ui.actor.Actor;

import yo.lib.model.weather.model.MomentWeather;

public class LandscapeActor extends Actor {
	protected Landscape myLandscape;

	/**
	 * The listener is kept in a field so the same instance can be removed in doRemoved.
	 */
	private EventListener onStagePlayChange = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// A disposed actor ignores play events that arrive late.
			if (isDisposed()) return;
			if (myLandscape.getYoStage() == null) {

				if (AppLog.debugEnabled) {
					throw new RuntimeException("myLandscape.getYoStage() is null, myLandscape.isInitialised()="+myLandscape.isInitialised()
							+ ", landscape="+myLandscape + ", this=" + this + ", name=" + name);
				}

				return;
			}

			if (myLandscape.getStageModel() == null) {
				if (AppLog.debugEnabled) {
					String message = "myLandscape.getStageModel() is null, myLandscape.isInitialised()=" + myLandscape.isInitialised();
					if (myLandscape.getYoStage() != null) {
						message += ", yostage.isDisposed()=" + myLandscape.getYoStage().isDisposed();
					}
					throw new RuntimeException(message);
				}
				return;
			}

			// In release builds a null stage model returns before this call.
			setPlay(myLandscape.getStageModel().isPlay());
		}
	};

	public LandscapeActor(Landscape landscape, DisplayObject dob) {
		super(dob);
		setLandscape(landscape);
	}
	
	@Override
	protected void doAdded() {
		super.doAdded();
		if (myLandscape != null) {
			// Play is synced once before subscribing, so the actor starts in the current state
			// rather than waiting for the next change.
			setPlay(myLandscape.getStageModel().isPlay());
			myLandscape.getStageModel().onPlayChange.add(onStagePlayChange);
			setTicker(myLandscape.getStageModel().ticker);
		}
	}

	@Override
	protected void doRemoved () {
		if (myLandscape != null) {
			// The actor is stopped before unsubscribing, so it stays paused after removal whatever
			// the stage play state is.
			setPlay(false);
			myLandscape.getStageModel().onPlayChange.remove(onStagePlayChange);
			setTicker(null);
		}
		super.doRemoved();
	}

	public Landscape getLandscape() {
		return myLandscape;
	}

	/**
	 * Returns null when no landscape is set, and in release builds also when the stage model is
	 * gone.
	 */
	public MomentWeather getWeather () {
		if (myLandscape == null) {
			return null;
		}
		if (myLandscape.getStageModel() == null) {
			if (AppLog.debugEnabled) {
				throw new RuntimeException("myLandscape.getStageModel() == null" +
						", Actor.isDisposed()=" + isDisposed() +
						", myLandscape.isDisposed()=" + myLandscape.isDisposed() +
						", myLandscape.isInitialised()=" + myLandscape.isInitialised());
			}
			return null;
		}
		return myLandscape.getStageModel().getWeather();
	}

	public void setLandscape(Landscape value) {
		// Only the reference changes here; subscribing happens in doAdded and doRemoved.
		if (this.myLandscape == value)
			return;
		this.myLandscape = value;
	}

}
