/*
 * Rotates the "wings" child of the windmill on every ticker tick, by an amount proportional to the
 * valley wind speed and the elapsed milliseconds. doAttach looks up the wings and subscribes to
 * the ticker only when they exist. doDetach unsubscribes and clears them.
 */
package scenery.landscape;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 * The windmill of the valley: its "wings" turn with the valley wind, faster in stronger wind.
 */
public class WindMillPart extends StaticObjectPart {
	/**
	 * Wing turn per ms for 1 m/s of wind, radians.
	 */
	static final float TURN_PER_MS_PER_MS = 0.0002f;

	private DisplayObject myWings;
	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			tick(stageModel.ticker.deltaMs);
		}
	};

	public WindMillPart(String path, float distance) {
		super(path, distance);
		snowInWinter = true;
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		// If there is no content container or no child named "wings", myWings stays null and no
		// tick listener is added.
		myWings = getContentContainer() == null ? null : getContentContainer().getChildByName("wings");
		if (myWings != null) stageModel.ticker.onTick.add(onTick);
	}

	@Override
	protected void doDetach() {
		// The guard matches doAttach, which added the listener only when wings were found.
		if (myWings != null) stageModel.ticker.onTick.remove(onTick);
		myWings = null;
	}

	private void tick(float dt) {
		// Rotation stops while the part is not playing.
		if (myWings == null || !isPlay()) return;
		float wind = ((ValleyLandscape) getLandscape()).getWindModel().getSpeed();
		// The absolute value keeps the wings turning the same way whatever the wind's sign. For
		// example, 5 m/s over 16 ms adds 5 * 0.0002 * 16 = 0.016 rad.
		myWings.setRotation(myWings.getRotation() + Math.abs(wind) * TURN_PER_MS_PER_MS * dt);
	}
}
