/*
 * Scripts a man passing through a house door. doStart opens the door and runs a walk sub-script.
 * Stepping out, he starts at the door's depth and walks to z2; going in, he walks to the door's
 * position. When the walk completes, he either joins the street or exits, and doFinish closes the
 * door on any finish.
 */
package yo.lib.yogl.town.man;

import app.display.Point2;
import app.runtime.script.Script;
import app.ui.box.DisplayUtil;

import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.street.DoorLocation;
import yo.lib.yogl.town.street.StreetLife;

/**
 * A man passing a house door. Direction 4: he steps out of the door towards the viewer, down to
 * depth z2, and joins the street. Direction 3: he walks from where he is back to the door and
 * goes in. The door is open while he passes.
 */
public class DoorScript extends ManScript {
	/**
	 * 4 steps out; any other value walks in.
	 */
	public int direction = 4;
	/**
	 * Depth the man comes out to (direction 4).
	 */
	public float z2 = Float.NaN;

	private final DoorLocation myLocation;

	private Script.FinishListener onWalkFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			// An interrupted or incomplete walk does nothing, leaving cleanup to doFinish.
			if (!myIsRunning || !script.isComplete()) return;
			if (direction == 4) joinStreet();
			else myMan.exited();
			finish();
		}
	};

	/**
	 * The direction is the man's own when he is turned away (3, as a door location's enter script
	 * turns him), else 4; callers may set it.
	 */
	public DoorScript(Man man, DoorLocation location) {
		super(man);
		myLocation = location;
		if (man.getDirection() == 3) direction = 3;
	}

	private Door getDoor() {
		return myLocation.door;
	}

	@Override
	protected void doStart() {
		setDoorOpened(true);
		ManVerticalWalkScript walk = new ManVerticalWalkScript(myMan);
		if (direction == 4) {
			// Coming out, the man starts inside the door location at its depth; with z2 unset he
			// stays at that depth.
			myLocation.add(myMan);
			myMan.setZ(myLocation.z);
			walk.setTargetZ(Float.isNaN(z2) ? myLocation.z : z2);
		} else {
			walk.setTargetX(myLocation.x);
			walk.setTargetZ(myLocation.z);
		}
		runSubScript(walk, onWalkFinish);
	}

	/**
	 * Moves the man from the door's container to the street, keeping where he is on the screen.
	 */
	private void joinStreet() {
		Door door = getDoor();
		StreetLife streetLife = myMan.getStreetLife();
		// The point is taken in global coordinates before reparenting, so his screen x survives
		// the container change; only x is reapplied.
		Point2 p = DisplayUtil.localToGlobal(myMan.parent, new Point2(myMan.getX(), myMan.getY()));
		door.removeActor(myMan);
		streetLife.addActor(myMan);
		p = DisplayUtil.globalToLocal(streetLife.getContentContainer(), p);
		myMan.setX(p.x);
		myMan.setOutside(true);
		myMan.setBigThreat(false);
		// Frees the door location once he is on the street.
		myLocation.setBusy(false);
	}

	private void setDoorOpened(boolean value) {
		Door door = getDoor();
		// A missing or detached door is left alone.
		if (door != null && door.isAttached()) door.setOpened(value);
	}

	@Override
	protected void doFinish() {
		setDoorOpened(false);
	}
}
