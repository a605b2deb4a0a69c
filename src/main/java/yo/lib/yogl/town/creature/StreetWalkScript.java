/*
 * Walks a creature off one end of a street: target X lies half the creature's width beyond x1
 * (anchor 1) or x2 (anchor 2). A finish that is not cancelled calls exited when autoExit is set.
 */
package yo.lib.yogl.town.creature;

import yo.lib.yogl.town.street.Street;

public class StreetWalkScript extends ProfileWalkScript {
	private Street myStreet;
	private int myTargetAnchor = 0;
	public boolean autoExit = true;
	
	public StreetWalkScript(Creature creature, Street street) {
		super(creature);
		myStreet = street;
	}

	@Override
	protected void doFinish() {
		super.doFinish();
		if (myIsCancelled) return;
		if (myTargetAnchor == 0) return;
		if (!autoExit) return;
		myCreature.exited();
	}

	@Override
	protected void doStart() {
		if (myTargetAnchor == 0) {
			// With no anchor set, the creature's current direction picks the end: direction 2 goes
			// to x2, any other direction to x1.
			myTargetAnchor = myCreature.getDirection() == 2 ? 2 : 1;
		}
		if (myTargetAnchor == 1) {
			setTargetX(myStreet.x1 - myCreature.getWidth() / 2f );
		} else if (myTargetAnchor == 2) {
			setTargetX(myStreet.x2 + myCreature.getWidth() / 2f );
		}
		super.doStart();
	}
	
	public void setTargetAnchor(int value) {
		myTargetAnchor = value;
	}
}
