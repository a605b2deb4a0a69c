/*
 * Spawns airplanes into the landscape at random intervals and tracks the live ones. doInit builds
 * a Script on the stage ticker whose finish signal runs onDelay, which spawns a plane and
 * schedules the next delay; doAttach starts the first delay, so doInit must run before it.
 * myPlanes holds each plane until its disposal removes it; doDetach cancels the timer and disposes
 * every plane. The special event "spawnAirplane" spawns a plane at once.
 */
package yo.lib.yogl.stage.landscape.parts.airplane;

import app.display.DisplayContainer;
import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.ui.actor.Actor;
import app.runtime.ui.actor.ActorEvent;

import java.util.ArrayList;

import rs.lib.time.Ticker;
import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.landscape.LandscapePart;

public class AirplanesPart extends LandscapePart {

	private static final FloatRange2 DELAY_RANGE = new FloatRange2(5000, 480000);

	private EventListener onPlaneDisposed = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Unhooks from the plane's signal before dropping it from myPlanes, so each plane is
			// removed only once.
			Actor actor = (LandscapeActor)((ActorEvent)event).actor;
			actor.onDisposed.removeListener(onPlaneDisposed);
			int i = myPlanes.indexOf(actor);
			if (i == -1) {
				AppLog.error("plane not found");
				return;
			}
			myPlanes.remove(i);

		}
	};

	public FloatRange2 yRange = new FloatRange2(500, 850);
	public FloatRange2 distanceRange = new FloatRange2(400, 2500);
	public float identityDistance = 1000;
	public float identityScale = 0.5f;
	public int color = 0xc0ac89;
	private ArrayList<Airplane> myPlanes = new ArrayList<Airplane>();

	private Airplane myDebugPlane;

	protected Script myDelayScript;

	protected FloatRange2 myDelayRange = null;

	private EventListener onDelay = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// A finish that comes from a cancelled script neither spawns nor reschedules.
			if (myDelayScript.isCancelled()) {
				return;
			}
			spawn();
			scheduleSpawn();

		}
	};

	public AirplanesPart() {
		myDelayRange = DELAY_RANGE;
	}

	@Override
protected void doAttach() {

		scheduleSpawn();

	}

	@Override
protected void doDetach() {

		if (myDelayScript.isRunning()) {
			myDelayScript.cancel();
		}

		// Always disposes the last plane. Each dispose fires onPlaneDisposed, which removes that
		// plane, so the list shrinks and size() - 1 stays valid for all n passes.
		int n = myPlanes.size();
		for (int i = 0; i < n; i++) {
			myPlanes.get(myPlanes.size() - 1).dispose();
		}

	}

	@Override
protected void doDispose() {

		myDelayScript.onFinishSignal.removeListener(onDelay);
		myDelayScript = null;

	}

	@Override
protected void doInit() {

		Ticker ticker = getLandscape().getStageModel().ticker;

		myDelayScript = new Script(1000);
		myDelayScript.setTicker(ticker);
		myDelayScript.onFinishSignal.add(onDelay);
		myDelayScript.setPlay(true);

	}

	@Override
protected boolean doSpecialEvent(String name) {

		if (GeneralUtils.equalsNullSafe(name, "spawnAirplane")) {
			spawn();
			return true;
		}
		return false;

	}

	protected void scheduleSpawn() {

		if (myDelayScript.isRunning()) {
			myDelayScript.cancel();
		}

		// A new random delay is drawn from myDelayRange on every call, so spawns come at irregular
		// intervals.
		long delay = RandomUtils.randomLength(myDelayRange);
		myDelayScript.setDelay(delay);
		myDelayScript.start();
	}

	public void spawn() {

		float y = RandomUtils.randomFloatInRange(yRange) * getVectorScale();
		DisplayContainer mc = (DisplayContainer)myLandscape.getYoStage().getTextureController().aircraftsTask.getLibrary().createSymbolInstance("AirplaneMc");
		Airplane airplane = new Airplane(myLandscape, mc);
		airplane.setColor(color);

		airplane.identityDistance = identityDistance;
		airplane.identityScale = identityScale;

		airplane.distance = RandomUtils.randomFloatInRange(distanceRange);
		// Example: distance 2000 gives 1000 / 2000 * 0.5 = 0.25.
		airplane.setScale(airplane.identityDistance / airplane.distance * airplane.identityScale);
		airplane.autoSizeAndHitArea();

		airplane.speed = 0.07f * getVectorScale();
		airplane.manualRotationSpeed = 0.1308997f;

		airplane.setRotation(0);
		// 30% of planes get a random tilt between -5 and 5 degrees, converted to radians.
		if (Math.random() < 0.3) {
			float rotation = (float)(RandomUtils.randomFloat(-5, 5) * Math.PI / 180);
			airplane.setRotation(rotation);
		}

		airplane.setDirection(Math.random() < 0.5 ? 1 : 2);
		// Direction 2 starts half a width left of the land and flies right; direction 1 starts
		// half a width past the land's right edge and flies left.
		airplane.setX(airplane.getDirection() == 2 ? -airplane.getWidth() / 2 : myLandscape.getLand()
			.getWidth() + airplane.getWidth() / 2);
		airplane.setY(y);

		DisplayContainer container = getContentContainer();
		myLandscape.nestAtDistance(container, airplane, airplane.distance);

		myDebugPlane = airplane;
		// Registering for disposal is what later removes the plane from myPlanes.
		airplane.onDisposed.add(onPlaneDisposed);
		myPlanes.add(airplane);
	}

}
