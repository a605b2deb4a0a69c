/*
 * Walks a man along an avenue in z toward a target z, easing x from its start toward a target x in
 * step with z progress. doStart picks the Back or Front armature by direction, links him behind
 * the nearest same-direction man ahead and finds the next car street to cross. doTick then moves
 * him, and avenue add and remove events re-run that sibling sync. Before each car street he
 * estimates whether the nearest vehicle would arrive before he is across; if so he stands with the
 * animation paused until a countdown ends, then checks again. Reaching the target z snaps him to
 * it and finishes the script.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;

import app.runtime.AppLog;
import app.runtime.Direction;
import app.runtime.event.EventListener;
import app.runtime.event.Event;
import app.runtime.ui.actor.Actor;

import java.util.List;

import yo.lib.yogl.town.Vehicle;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.Avenue;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLocation;

public class ManAvenueWalkScript extends ManScript {

	private static final int WALK = 1;
	private static final int WAIT_VEHICLE = 2;

	private Avenue myAvenue;
	private Armature myArmature;

	/**
	 * Runs at each walk loop end: first the man's control point, then the arrival check in onStep,
	 * unless the script has stopped running by then.
	 */
	private EventListener onLoopComplete = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myMan.controlPoint();

			if (!myIsRunning) return;

			onStep();

			if (!myIsRunning) return;
		}
	};

	/**
	 * Avenue membership changes alter who walks ahead, so the previous man and the speed are
	 * recomputed.
	 */
	private EventListener onActorAdded = new EventListener() {
		@Override
		public void onEvent(Event event) {
			synchToSiblings();
		}
	};
	private EventListener onActorRemoved = new EventListener() {
		@Override
		public void onEvent(Event event) {
			synchToSiblings();
		}
	};

	/**
	 * When true, arrival at the target z is checked every tick in doTick; when false, only at walk
	 * animation loop ends through onStep.
	 */
	public boolean checkTargetOnTick = false;
	private int myState = WALK;
	// target where to walk
	private float myStartZ = Float.NaN;
	private float myTargetZ = Float.NaN;
	private float myStartX = Float.NaN;
	private float myTargetX = Float.NaN;
	private CarStreet myNextVehicleStreet;
	private float myNextVehicleStreetZ;
	/**
	 * Countdown for WAIT_VEHICLE, in the same units as dt; -1 when not counting.
	 */
	private long myWaitVehicleTimer = -1;
	

	/**
	 * Speed of the slowest same-direction man ahead who is slower than the preferred speed, or -1
	 * when no one caps the speed.
	 */
	private float myBlockingSpeed = -1;

	public ManAvenueWalkScript(Man man, Avenue avenue) {
		super(man);
		myAvenue = avenue;
	}

	private void checkDangerVehicle() {
		Vehicle closestVehicle = findClosestDangerVehicle(myNextVehicleStreet);
		if (closestVehicle != null) {
			Road st = myNextVehicleStreet;
			// The man must cover the street width plus 5 metres in pixels; for example, a width of
			// 40 with 10 pixels per metre gives 90.
			float distanceToStreet = Math.abs(st.z1 - st.z2) + 5 * myMan.getLandscape().pixelsPerMeter;
			int sign = Direction.sign(closestVehicle.getDirection());
			float distance = (myMan.getX() - (closestVehicle.getX() + sign * closestVehicle.getBoundsWidth() / 2)) * sign;
			float crossingTime = Math.abs(distanceToStreet / myMan.zSpeed);
			float arrivalTime = Math.abs(distance / closestVehicle.xSpeed);
			// Continuing the example, at zSpeed 30 crossing takes 3, so a vehicle 60 away at
			// xSpeed 30 arrives in 2 and he waits 500 before checking again.
			if (arrivalTime < crossingTime) {
				enterState(WAIT_VEHICLE);
				myWaitVehicleTimer = 500;
				return;
			}
		}
		crossStreet();
	}

	private void checkNextVehicleStreetCrossing() {
		int sign = Direction.sign(myMan.getDirection());
		// Fires once the man has reached or passed the stored z of the next street in his walking
		// direction; with no street ahead that z is NaN, the comparison is false and nothing is
		// checked.
		if ((myMan.getZ() - myNextVehicleStreetZ) * sign <= 0) checkDangerVehicle();
	}

	private void checkTargetZ() {
		if (Float.isNaN(myTargetZ)) {
			AppLog.error("myTargetZ is Float.NaN");
			return;
		}

		// Direction 4 arrives when z drops below the target, any other direction when z rises
		// above it; the overshoot is clamped to the target before finishing.
		if (myMan.getDirection() == 4) {
			if (myMan.getZ() < myTargetZ) {
				myMan.setZ(myTargetZ);
				finish();
			}
		} else {
			if (myMan.getZ() > myTargetZ) {
				myMan.setZ(myTargetZ);
				finish();
			}
		}
	}

	private void crossStreet() {
		enterState(WALK);
		// The street just checked is skipped by updateNextVehicleStreet, so the next one ahead
		// becomes the crossing point.
		updateNextVehicleStreet();
	}

	private void enterState(int state) {
		// Only a real change re-applies the animation play state.
		if (myState == state) return;
		myState = state;
		updateTrackPlay();
	}

	private Vehicle findClosestDangerVehicle(CarStreet street) {
		Vehicle closestVehicle = null;
		float closestDistance = Float.MAX_VALUE;
		int n = street.getActors().size();
		for (int i = 0; i < n; i++) {
			Actor actor = street.getActors().get(i);
			if (!(actor instanceof Vehicle)) {
				continue;
			}
			Vehicle v = (Vehicle)actor;
			int sign = Direction.sign(v.getDirection());
			// Signed distance from the vehicle's front edge to the man along the vehicle's
			// heading; zero or more means the vehicle is still approaching.
			float distance = sign * (myActor.getX() - (v.getX() + sign * v.getBoundsWidth() / 2));
			if (distance >= 0) {
				// in front
				if (distance < closestDistance) {
					closestDistance = distance;
					closestVehicle = v;
				}
			} else {
				// A vehicle whose front is past the man but whose rear is not is already over his
				// x, and it is returned at once, whatever else is on the street.
				float distanceBehind = sign * (myActor.getX() - (v.getX() - sign * v.getBoundsWidth() / 2));
				if (distanceBehind > 0) return v;
			}
		}
		// Vehicles wholly past the man are ignored; null means no danger.
		return closestVehicle;
	}

	private void onStep() {
		// Loop-end arrival check, used only while walking and when per-tick checking is off.
		if (myState == WALK && !checkTargetOnTick) {
			checkTargetZ();
		}
	}

	private void onWaitVehicleTimerFinish() {
		myWaitVehicleTimer = -1;
		if (myWaitVehicleTimer != -1) return;

		checkNextVehicleStreetCrossing();
	}

	private void synchToSiblings() {
		myBlockingSpeed = -1;
		int n = myAvenue.getActors().size();
		Man prev = null;
		for (int i = 0; i < n; i++) {
			// Every avenue actor is cast to Man.
			Man p = (Man)myAvenue.getActors().get(i);

			if (myMan == p) {
				continue;
			}
			if (myMan.getDirection() != p.getDirection()) {
				continue;
			}
			if (p.getZ() == myMan.getZ()) continue;

			// True for men ahead in the walking direction: greater z for direction 3, smaller z
			// otherwise. Every such man slower than the preferred speed can lower the blocking
			// speed, not just the nearest one.
			if (p.getZ() > myMan.getZ() == (myMan.getDirection() == 3)) {
				if (p.getSpeed() < myMan.getPreferredSpeed()) {
					if (myBlockingSpeed == -1 || p.getSpeed() < myBlockingSpeed) {
						// apply speed control
						myBlockingSpeed = p.getSpeed();
					}
				}

				if (prev != null) {
					// Keeps prev as the nearest man ahead: for direction 3 the smallest greater z,
					// otherwise the largest smaller z.
					if ((p.getZ() < prev.getZ()) != (p.getDirection() == 3)) {
						continue;
					}
				}
				prev = p;
			}
		}

		if (myMan == prev) {
			AppLog.error("same man");
		}
		// If findInPreviousMen reports this man in prev's chain, the link is dropped and an error
		// is logged.
		if (prev != null && prev.findInPreviousMen(myMan, 0)) {
			AppLog.error("myMan prev loop, myMan.z=" + myMan.getZ() + ", prev.z=" + prev.getZ());
			prev = null;
		}

		myMan.setPreviousMan(prev);
		updateSpeed();
	}

	private void updateNextVehicleStreet() {
		CarStreet prev = myNextVehicleStreet;
		myNextVehicleStreet = null;
		float closest = Float.NaN;
		myNextVehicleStreetZ = Float.NaN;

		int n = myAvenue.intersections.size();

		for (int i = 0; i < n; i++) {
			Street intersectionStreet = myAvenue.intersections.get(i).street;
			if (!(intersectionStreet instanceof CarStreet)) {
				continue;
			}
			CarStreet street = (CarStreet)intersectionStreet;
			if (prev == street) continue;

			// The crossing point sits 4 inside the street edge met first: z1 + 4 when walking
			// toward smaller z, z2 - 4 for direction 3, which treats greater z as ahead. Streets
			// already behind give a negative dist and are skipped.
			float streetZ = street.z1 + 4;
			float dist = myActor.getZ() - streetZ;
			if (myMan.getDirection() == 3) {
				streetZ = street.z2 - 4;
				dist = streetZ - myActor.getZ();
			}

			if (dist < 0) continue;

			if (Float.isNaN(closest) || dist < closest) {
				closest = dist;
				myNextVehicleStreetZ = streetZ;
				myNextVehicleStreet = street;
			}
		}
	}

	private void updateSpeed() {
		myMan.setSpeed(myMan.getPreferredSpeed());
		// The blocking speed, when set, replaces the preferred one.
		if (myBlockingSpeed != -1) myMan.setSpeed(myBlockingSpeed);
		myMan.updateZSpeed();
	}

	private void updateTrackPlay() {
		if (myMan.getBody() == null) throw new RuntimeException();
		// The walk animation pauses while waiting for a vehicle, even when the script is playing.
		myMan.getBody().setPlay(myIsPlay && myState != WAIT_VEHICLE);
	}

	@Override
	protected void doFinish() {
		myMan.setPreviousMan(null);
		// Undoes the listener registrations made in doStart, so myArmature must have been set
		// there first.
		myArmature.removeEventListener("loopComplete", onLoopComplete);
		myArmature = null;
		myAvenue.onActorAdded.remove(onActorAdded);
		myAvenue.onActorRemoved.remove(onActorRemoved);
	}

	@Override
	protected void doPlay(boolean value) {
		if (myMan.isDisposed()) return;
		updateTrackPlay();
	}

	@Override
	protected void doStart() {
		myMan.setPreviousMan(null);
		// Direction 3 uses the Back armature; all others use Front.
		String name = myMan.getDirection() == 3 ? "Back" : "Front";
		myMan.getBody().setAnimationName("walk");
		myArmature = myMan.getBody().selectArmature(name);

		myStartX = myMan.getX();
		// Without a setTargetX call, the man keeps his x.
		if (Float.isNaN(myTargetX)) myTargetX = myStartX;
		myStartZ = myMan.getZ();

		synchToSiblings();
		updateNextVehicleStreet();

		myMan.getBody().startAnimation();
		myMan.getBody().setPlay(myIsPlay);

		myArmature.addEventListener("loopComplete", onLoopComplete);
		myAvenue.onActorAdded.add(onActorAdded);
		myAvenue.onActorRemoved.add(onActorRemoved);

	}

	@Override
	protected void doTick(float dt) {
		if (myState == WALK) {
			float z = myMan.getZ() + dt * myMan.zSpeed; // not exact but to invisible
			Actor prev = myMan.getPreviousMan();

			// A step that would take him beyond the previous man in the walking direction is
			// dropped, so he holds his z this tick.
			if (prev == null || !(z > prev.getZ() == (myMan.getDirection() == 3))) {
				myMan.setZ(z);
			}

			checkNextVehicleStreetCrossing();

			// X is interpolated in proportion to z progress. For example, with start z 0, target z
			// 100 and current z 25, x is a quarter of the way from start x to target x. If the
			// target z equals the start z, x goes straight to the target x.
			float t = myTargetZ == myStartZ ? 1f : (myMan.getZ() - myStartZ) / (myTargetZ - myStartZ);
			myMan.setX(myStartX + t * (myTargetX - myStartX));
			// The threat radius scales with the landscape's vector scale; the flag is left
			// unchanged when the avenue has no points-of-interest list.
			float threatRadius = 30 * myMan.getLandscape().getVectorScale();
			List<StreetLocation> pois = myAvenue.pois;
			if (pois != null) {
				int n = pois.size();
				boolean bigThreat = false;
				for (int i = 0; i < n; i++) {
					StreetLocation poi = pois.get(i);
					// Any nearby big-threat point of interest in the list sets the flag.
					bigThreat |= (poi.bigThreat && Math.abs(z - poi.z) < threatRadius);
				}
				myMan.setBigThreat(bigThreat);
			}

			if (checkTargetOnTick) {
				checkTargetZ();
			}
		} else if (myState == WAIT_VEHICLE) {
			myWaitVehicleTimer -= dt;
			// Once the countdown drops below zero, the same street is checked again, which may
			// start another wait.
			if (myWaitVehicleTimer < 0) onWaitVehicleTimerFinish();
		}
	}
	
	
	public void setTargetX(float x) {
		myTargetX = x;
	}


	/**
	 * Needed before walking: checkTargetZ logs an error and does nothing while the target is NaN.
	 */
	public void setTargetZ(float z) {
		myTargetZ = z;
	}

}
