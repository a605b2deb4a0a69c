/*
 * Rides a man on a bike. Each tick moves him by xSpeed and spins the crank clip while he pedals.
 * On 80% of rides with positive speed, pedaling is toggled on and off after random spans of 2–8 ×
 * 1000 time units. When a target x is set, he is clamped to it once he passes it and the script
 * finishes. A finish that was not cancelled calls exited.
 */
package yo.lib.yogl.town.bike;

import app.display.DisplayObject;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManBody;
import yo.lib.yogl.town.man.ManScript;

public class BikeRideScript extends ManScript {
    private DisplayObject myShatun;
	/**
	 * NaN means there is no target, so the ride continues without finishing.
	 */
	private float myTargetX = Float.NaN;
    private Bike myBike;
	private float myShatunRotationSpeed = 1.0f;
	private float myCycleTimer = -1;
    private boolean myIsCycling = true;

    public BikeRideScript(Man man, Bike bike) {
		super(man);
        myBike = bike;
	}

	@Override protected void doFinish() {
        if (!isCancelled()) myMan.exited();
	}

	@Override protected void doPlay(boolean isPlay) {
        if (myCreature.isDisposed()) return;
        updateBodyPlay();
	}
    
	@Override protected void doStart() {
        myShatun = myBike.getMc().getChildByName("shatun");
		ManBody body = (ManBody) myMan.getBody();
		body.startAnimation();
        updateBodyPlay();
        // The product on the right is 0, so this only requires a positive speed.
        if (Math.random() < 0.8 && myMan.getSpeed() > 0*myMan.vectorScale*myMan.getScale()) {
            scheduleCycleTimer();
        }
	}
    
    /**
     * Both the pedaling and coasting phases draw from the same range.
     */
    private void scheduleCycleTimer() {
        if (myIsCycling) {
            myCycleTimer = RandomUtils.randomFloat(2, 8)*1000;
            return;
        }
        myCycleTimer = RandomUtils.randomFloat(2, 8)*1000;
    }
    
    private void updateBodyPlay() {
        // The body animates only while the script is playing and the man is pedaling, so coasting
        // freezes his legs.
        myCreature.getBody().setPlay(myIsPlay && myIsCycling);
    }

	@Override protected void doTick(float timeSpan) {
        myCreature.setX(myCreature.getX()+myCreature.xSpeed*timeSpan);
        if (myIsCycling) {
            // The crank uses the bike's current shatunRotationSpeed, so a speed change made by a
            // tap shows up on the next tick.
            myShatun.setRotation(myShatun.getRotation()+myBike.shatunRotationSpeed*timeSpan);
        }
        if (myCycleTimer != -1) {
            myCycleTimer -= timeSpan;
            if (myCycleTimer < 0) {
                ManBody body = (ManBody) myMan.getBody();
                myIsCycling = !myIsCycling;
                updateBodyPlay();
                scheduleCycleTimer();
            }
        }
		if (Float.isNaN(myTargetX)) return;
		// Direction 1 is treated as moving toward lower x; for example, with target 100 he
		// finishes once x drops below 100, and x is set to exactly 100.
		if (myCreature.getDirection() == 1) {
			if (myCreature.getX() < myTargetX) {
				myCreature.setX(myTargetX);
				finish();
			}
		} else {
			if (myCreature.getX() > myTargetX) {
				myCreature.setX(myTargetX);
				finish();
			}
		}
	}

	public void setTargetX(float x) {
		myTargetX = x;
	}

}
