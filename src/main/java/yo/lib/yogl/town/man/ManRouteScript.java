/*
 * Walks a man along a list of street locations by chaining one sub-script per segment. doStart
 * optionally moves the man onto the first location, and startNextRouteSegment then picks one of
 * several moves toward the head of the route: a gate exit, a gate entry, a street walk, an avenue
 * walk, or a plain vertical or horizontal walk. Each sub-script's finish listener removes the
 * reached location, selects it on the man, and either starts the next segment or finishes once the
 * route is empty. The list passed in is consumed in place.
 */
package yo.lib.yogl.town.man;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;

import java.util.ArrayList;

import yo.lib.yogl.town.creature.ProfileWalkScript;
import yo.lib.yogl.town.creature.StreetWalkScript;
import yo.lib.yogl.town.street.Avenue;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLocation;

public class ManRouteScript extends ManScript {
	private ArrayList<StreetLocation> myRoute; 
	/**
	 * When true, the first route entry is the first target; otherwise it is removed and used as
	 * the starting position.
	 */
	public boolean startFromCurrentLocation = false;
	private boolean myEndIsExit = true;
	
	public ManRouteScript(Man man, ArrayList<StreetLocation> route) {
		super(man);
		if (route.size() == 0) AppLog.error("ManRouteScript(), route is empty");
		myRoute = route;
	}
	
	@Override
	protected void doStart() {
		int lastAnchor = myRoute.get(myRoute.size() - 1).anchor;
		// A final anchor of 1 or 2 makes doFinish call exited() on the man, unless the run was
		// cancelled.
		myEndIsExit = (lastAnchor == 2) || (lastAnchor == 1); 
		if (startFromCurrentLocation) {
			startNextRouteSegment();
		} else {
			StreetLocation location = myRoute.remove(0);
			if (myMan.streetLocation != location) myMan.selectStreetLocation(location);
			startNextRouteSegment();
		}
	}

	@Override
	protected void doFinish() {
		// The body animation is stopped even on cancel, but the exit notification is skipped for
		// cancelled runs.
		if (!myMan.isDisposed()) myMan.getBody().stopAnimation();
		if (myIsCancelled) return;
		if (myEndIsExit) {
			myMan.exited();
		}
	}

	private EventListener onExitEntrance = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			// Each finish listener detaches itself from the finished script and ignores cancelled
			// scripts, so a cancelled sub-script never advances the route.
			script.onFinishSignal.remove(this);
			if (script.isCancelled()) return;
			afterExitEntrance();
		}
	};

	private void afterExitEntrance() {
		// The head entry is the location the exit script was aimed at, so it becomes the man's
		// location. This is also reached directly when the gate returns no exit script, which
		// places the man there without any walk.
		StreetLocation location = myRoute.remove(0);
		myMan.selectStreetLocation(location);
		if (myRoute.size() == 0) {
			AppLog.error("ManRouteScript.onDoorwayScriptFinish(), myPath.length == 0, finish");
			finish();
			return;
		}
		startNextRouteSegment();
	}

	private EventListener onStreetWalkFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			script.onFinishSignal.remove(this);
			if (script.isCancelled()) return;
			if (myMan.isDisposed()) return;
			// The reached target is removed from the route and becomes the man's current location.
			myMan.selectStreetLocation(myRoute.remove(0));
			if (myRoute.size() == 0) {
				finish();
				return;
			}
			startNextRouteSegment();
		}
	};
	
	private EventListener onAvenueWalkFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			script.onFinishSignal.remove(this);
			if (script.isCancelled()) return;
			if (myMan.isDisposed()) return;
			myMan.selectStreetLocation(myRoute.remove(0));
			if (myRoute.size() == 0) {
				finish();
				return;
			}
			startNextRouteSegment();
		}
	};
	
	private void startNextRouteSegment() {
		if (myRoute.size() == 0) {
			AppLog.error("startNextPathSegment(), myPath is empty");
			return;
		}
		
		// In debug builds a detached street life throws; otherwise it is only reported as an
		// assertion failure and routing continues.
		if (!myMan.getStreetLife().isAttached()) {
			String errorMessage = "StreetLife is not attached, man=" + myMan + ", man.parent=" + myMan.parent;
			if (AppLog.debugEnabled) throw new RuntimeException(errorMessage);
			AppLog.assertFail(errorMessage);
		}
		
		StreetLocation targetLocation = myRoute.get(0);
		// Standing on a gate, leaving it takes priority over every other kind of move.
		if (myMan.streetLocation instanceof GateLocation) {
			GateLocation gateLocation = (GateLocation)myMan.streetLocation;
			Script script = gateLocation.createExitScript(myMan, targetLocation.z);
			if (script == null) {
				afterExitEntrance();
				return;
			}
			script.onFinishSignal.add(onExitEntrance);
			runSubScript(script);
			return;
		}
		if (targetLocation instanceof GateLocation) {
			GateLocation gateLocation = (GateLocation)targetLocation;
			if (gateLocation.isBusy()) {
				// With a busy gate, the whole route is replaced by a single random entrance of the
				// target street. The entrance argument is 1 when the man's direction is 1 and 2
				// otherwise, and the method then recurses with that one target.
				myRoute.clear();
				Street street = (Street)targetLocation.road;
				StreetLocation etl = myMan.getStreetLife().getMenController().randomiseStreetEntrance(street, (myMan.getDirection() != 1) ? 2 : 1);
				myRoute.add(etl);
				startNextRouteSegment();
				return;
			}

			Script script = gateLocation.createEnterScript(myMan);
			// The enter script is handed to the man instead of being run as a sub-script, and no
			// finish listener is attached to it here.
			myMan.runScript(script);
			return;
		}

		// street...
		if (myMan.streetLocation != null && myMan.streetLocation.road instanceof Street) {
			Street street = (Street)myMan.streetLocation.road;
			float x = targetLocation.x;
			if ((targetLocation.road instanceof Avenue)) {
				Avenue av = (Avenue)targetLocation.road;
				// An unknown target x on an avenue is derived from where that avenue lies at the
				// man's current z. If x stays NaN, the street branch is skipped and the later
				// branches are tried.
				if (Float.isNaN(x)) x = av.getXForZ(myMan.getZ(), targetLocation.direction); 
			}
			if (!Float.isNaN(x)) {
				StreetWalkScript script = new StreetWalkScript(myMan, street);
				script.autoExit = false;
				script.setTargetAnchor(targetLocation.anchor);
				script.setTargetX(x);
				script.checkTargetOnTick = true;
				script.onFinishSignal.add(onStreetWalkFinish);
				runSubScript(script);
				return;
			}
			
		}
		
		// avenue...
		if (myMan.streetLocation != null && myMan.streetLocation.road instanceof Avenue) {
			Avenue av = (Avenue)myMan.streetLocation.road;
			float z = targetLocation.z;
			if (targetLocation.road instanceof Street) {
				Street street = (Street)targetLocation.road;
				if (Float.isNaN(z)) z = street.randomiseZ();
			}
			// Direction 3 means heading to a larger z and 4 to a smaller one. It is set before the
			// target x is computed, because getXForZ is passed the man's direction.
			int direction = (z > myMan.getZ()) ? 3 : 4;
			myMan.setDirection(direction);
			ManAvenueWalkScript script = new ManAvenueWalkScript(myMan, av);
			script.setTargetZ(z);
			script.setTargetX(av.getXForZ(z, myMan.getDirection()));
			script.checkTargetOnTick = true;
			script.onFinishSignal.add(onAvenueWalkFinish);
			runSubScript(script);
			return;
		}
		
		// just move around...
		if ((myMan.getZ() != targetLocation.z) && !Float.isNaN(targetLocation.z)) {
			if ((myMan.getX() != targetLocation.x) && !Float.isNaN(targetLocation.x)) {
				AppLog.error("both z and x do not match");
				return;
			}
			ManVerticalWalkScript script = new ManVerticalWalkScript(myMan);
			script.checkTargetOnTick = true;
			script.setTargetZ((Float.isNaN(targetLocation.z)) ? myMan.streetLocation.z : targetLocation.z);
			script.onFinishSignal.add(onVerticalWalkFinish);
			runSubScript(script);
			return;			
		}
		if ((myMan.getX() != targetLocation.x) && !Float.isNaN(targetLocation.x)) {
			if ((myMan.getZ() != targetLocation.z) && !Float.isNaN(targetLocation.z)) {
				AppLog.error("both z and x do not match");
				return;
			}
			// A horizontal move runs only when z already matches or is unknown, which the vertical
			// branch above has ensured.
			ProfileWalkScript script = new ProfileWalkScript(myMan);
			script.checkTargetOnTick = true;
			script.setTargetX((Float.isNaN(targetLocation.x)) ? myMan.streetLocation.x : targetLocation.x);
			script.onFinishSignal.add(onHorizontalWalkFinish);
			runSubScript(script);
			return;			
		}
	}
	
	private EventListener onVerticalWalkFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			script.onFinishSignal.remove(onVerticalWalkFinish);
			if (script.isCancelled()) return;

			myMan.selectStreetLocation(myRoute.remove(0));

			if (myRoute.size() == 0) {
				finish();
				return;
			}
			startNextRouteSegment();
		}
	};

	private EventListener onHorizontalWalkFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			script.onFinishSignal.remove(onHorizontalWalkFinish);
			if (script.isCancelled()) return;

			// The reached target is removed from the route and becomes the man's current location,
			// as for the other walk listeners.
			myMan.selectStreetLocation(myRoute.remove(0));

			if (myRoute.size() == 0) {
				finish();
				return;
			}
			startNextRouteSegment();
		}
	};
	
}
