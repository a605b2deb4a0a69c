/*
 * Drives a cat that wanders in profile, stops now and then to sit, and leaves when it passes a
 * bound. In the WALK state, timers request a sit and change the target speed. Once the slowdown
 * ends, the walk sub-script is cancelled and the cat sits. In the SIT state, a timer turns the cat
 * around, changes its pose or resumes walking. A tap gets it running at top speed. Crossing left
 * or right at a control point in the direction of travel finishes the script. Times are in the
 * units of dt.
 */
package yo.lib.yogl.town.cat;

import app.runtime.Direction;
import app.runtime.FloatRange2;
import j.a.v.armature.ArmatureContainer;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.creature.CreatureScript;
import yo.lib.yogl.town.creature.ProfileWalkScript;

public class CatBrowseScript extends CreatureScript {
	private static final FloatRange2 SIT_REQUEST_TIME_RANGE = new FloatRange2(1000f, 60000f);
	private static final FloatRange2 SIT_TIME_RANGE = new FloatRange2(500f, 15000f);
	private static final FloatRange2 SPEED_CHANGE_TIME_RANGE = new FloatRange2(1000f, 15000f);
	
	private static final float STOP_SPEED = 0.02f;
	private static final int IDLE = 0;
	private static final int WALK = 1;
	private static final int SIT = 2;
	
	/**
	 * Horizontal bounds checked at control points: moving right past right, or left past left,
	 * ends the script.
	 */
	public float left;
	public float right;
	
	private int myState = IDLE;
	/**
	 * The value -1 marks the timer as inactive.
	 */
	private float mySitRequestTimer = -1f;
	/**
	 * True from the moment the sit timer expires until the cat actually sits, while it slows down.
	 */
	private boolean mySitPending = false;
	private float mySitTimer = -1f;
	private float mySpeedChangeTimer = -1f;
	private ProfileWalkScript myWalkScript;

	public CatBrowseScript(Cat cat) {
		super(cat);
	}
	
	@Override
	protected void doStart(){
		myCreature.onControlPoint.addListener(onControlPoint);
		enterWalk();
	}
	
	@Override
	protected void doFinish(){
		if(myState == WALK){
			myState = IDLE;
		}
		myCreature.onControlPoint.removeListener(onControlPoint);
	}

	@Override
	protected void doTick(float dt) {
		if(myState == WALK){
			if(mySitRequestTimer != -1){
				mySitRequestTimer -= dt;
				if(mySitRequestTimer < 0) {
					mySitRequestTimer = -1f;
					mySitPending = true;
					// The current speed is saved as the preferred speed, so that enterWalk can
					// resume at it after sitting.
					myCreature.setPreferredSpeed(myCreature.getSpeed());
					myCreature.targetSpeed = myCreature.vectorScale * STOP_SPEED;
				}
			} 
			else if(mySitPending){
				// The code waits for targetSpeed to become NaN before sitting; until then the cat
				// keeps slowing toward STOP_SPEED.
				if(Float.isNaN(myCreature.targetSpeed)){
					myWalkScript.cancel();
					enterSit();
				}
			} 
			
			// Speed changes are suppressed while a sit is pending, so they cannot overwrite the
			// stop target.
			if(!mySitPending){
				mySpeedChangeTimer -= dt;
				if(mySpeedChangeTimer < 0){
					randomiseTargetSpeed();
					mySpeedChangeTimer = RandomUtils.randomFloatInRange(SPEED_CHANGE_TIME_RANGE);
				}
			}
				
		}
		else if(myState == SIT){
			if(mySitTimer != -1){
				
				mySitTimer -= dt;
				if(mySitTimer < 0){
					mySitTimer = -1f;	
					// When the sit time runs out, the cat reverses with probability 0.1, changes
					// pose with probability 0.9 × 0.2 = 0.18, and otherwise, 0.72, walks on.
					if(Math.random() < 0.1){
						//change direction
						myCreature.setDirection(Direction.reverse(myCreature.getDirection()));
						mySitTimer = SIT_TIME_RANGE.randomValue();
					}
					else if(Math.random() < 0.2){
						//change pose
						ArmatureContainer body =  myCreature.getBody();
						// Toggles between the two sitting armatures: SitDown becomes SitUp, and
						// anything else becomes SitDown.
						body.selectArmature(GeneralUtils.equalsNullSafe(body.getCurrentArmature().name, CatBody.SITDOWN) ? CatBody.SITUP : CatBody.SITDOWN);
						mySitTimer = SIT_TIME_RANGE.randomValue();
					}
					else {
						enterWalk();
					}
				}
			}
			
		}
	}
	
	
	private void randomiseTargetSpeed(){
		// A step is one eighth of the speed range: (0.12 - 0.02) / 8 = 0.0125 before scaling.
		float speedRange = (Cat.SPEED_RANGE.getMax() - Cat.SPEED_RANGE.getMin()) / 8;
		float centralSpeed = Cat.REGULAR_SPEED * myCreature.vectorScale;
		// The comparison against a coin flip makes slowing down and speeding up equally likely,
		// whatever the current speed.
		boolean slowDown = myCreature.getSpeed() - centralSpeed < 0 == (Math.random() < 0.5);
		float delta = (slowDown ? -speedRange : speedRange) * myCreature.vectorScale;
		float minSpeed = Cat.SPEED_RANGE.getMin() * myCreature.vectorScale;
		float maxSpeed = Cat.SPEED_RANGE.getMax() * myCreature.vectorScale;
		// Example with vectorScale 0.5: the limits are 0.01 to 0.06 and the step is 0.00625, so a
		// speed of 0.058 speeding up becomes 0.06425 and is clamped to 0.06.
		myCreature.targetSpeed = Math.min(maxSpeed, Math.max(minSpeed, myCreature.getSpeed() + delta));

	}
	
	
	private void enterWalk(){
		myState = WALK;
		// A fresh walk sub-script is made on each entry, because the previous one is cancelled
		// when the cat sits.
		myWalkScript = new ProfileWalkScript(myCreature);
		myCreature.targetSpeed = myCreature.getPreferredSpeed();
		mySitRequestTimer = SIT_REQUEST_TIME_RANGE.randomValue();
		mySitPending = false;
		mySpeedChangeTimer = SPEED_CHANGE_TIME_RANGE.randomValue();
		runSubScript(myWalkScript);
	}

	private void enterSit() {
		myState = SIT;
		// The animation name is reset to default before the sitting armature is chosen.
		myCreature.getBody().setAnimationName("default");
		myCreature.getBody().selectArmature(Math.random() < 0.5 ? CatBody.SITUP : "SitDown");
		mySitTimer = SIT_TIME_RANGE.randomValue();
	}
	
	private void exited(){
		finish();
	}
	
	public void tapped(){
		// A tap on a sitting cat restarts the walk first, so the speeds set below apply to the
		// walk.
		if(myState == SIT){
			enterWalk();
		}
		// Preferred, target and current speed are all set to the maximum, so the cat runs at once,
		// and it keeps that speed after its next sit.
		float speed = Cat.SPEED_RANGE.getMax() * myCreature.vectorScale;
		myCreature.setPreferredSpeed(speed);
		myCreature.targetSpeed = speed;
		myCreature.setSpeed(speed);
	}
	
	private EventListener onControlPoint = new EventListener() {
		@Override
		public void onEvent(Event event) {
			float directionSign = myCreature.getDirectionSign();
			if(directionSign > 0 && myCreature.getX() > right || directionSign < 0 && myCreature.getX() < left){
				exited();
			}
		}
	};
	
}
