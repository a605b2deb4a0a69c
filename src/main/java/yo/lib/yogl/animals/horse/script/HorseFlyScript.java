/*
 * Simulates a flying horse that falls back to the ground under scaled gravity. After any stop or
 * head change that is needed, a 33 ms timer integrates vertical speed from wall-clock deltas and
 * moves the horse's y, and the script finishes once y passes the ground line. wingsFlap resets the
 * speed upward and asks for a running gait, while falling during a run asks for a stop. These
 * requests are stored as flags and carried out in controlPoint, which is called on the horse's
 * control-point event, or at once for a run request when the horse is idle.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;

import rs.lib.util.Timer;

import yo.lib.yogl.animals.horse.Horse;

public class HorseFlyScript extends HorseScript {
	public int headDirection = 0;
	
	/**
	 * Negative values move the horse up, because larger y is treated as closer to the ground.
	 */
	private float myYSpeed = -2;
	private float myGroundY = 0;
	
	private boolean myStopRequest = false; 
	private boolean myRunRequest = false;
	private boolean myFly = false;
	private boolean myRun = false;
	
	private Timer myTimer = new Timer(33);
	private long myLastTimer;
	private static final float GRAVITY_A = 9.8f;
	
	public HorseFlyScript(Horse horse) {
		super(horse);
	}

	private void fly(){
		// The tick listener is attached, the timer is made to follow the play state, and the clock
		// is reset, so that the first dt covers no time spent before flying.
		myTimer.dispatcher.addListener(tick);
		validateTimer();
		myLastTimer = System.currentTimeMillis();
		Horse horse = getHorse();
		horse.onControlPoint.addListener(onControlPoint);
		myFly = true;
		run();
	}
	
	private void run(){
		// The guard keeps a second flap from restarting the run while one is already playing.
		if (myRun) return;
		
		ScriptGroup script = new ScriptGroup();
		
		script.add(new HorseStartScript(getHorse()));
		
		HorseStepScript mainScript = new HorseStepScript(getHorse());
		mainScript.setFps(100);
		mainScript.setStepCount(-1);
		script.add(mainScript);
		
		// myRun is set before the sub-script starts, so stop() can tell a run is active.
		myRun = true;
		runSubScript(script);
	}
	
	private void stop(){
		if (!myRun) return;
		
		ScriptGroup script = new ScriptGroup();		
		Script stopScript = getHorse().createStopTrackScript();
		stopScript.onFinishCallback = onStopTrackFinish;
		script.add(stopScript);
		
		Script standIdle = new HorseStandIdleScript(getHorse());
		script.add(standIdle);
		
		myRun = false;
		runSubScript(script);
	}
	
	public void setGroundY(float y){
		myGroundY = y;
	}
	
	public void wingsFlap(){
		if (!myFly) return;
		
		// Every flap restores the upward speed, even during a run; only the run request below is
		// skipped when a run is already playing.
		myYSpeed = -5;
		if (myRun) return;
		
		myRunRequest = true;
		// An idle horse takes the request at once instead of waiting for the next control-point
		// event.
		if (myActor.isIdle()){
			controlPoint();
		}
	}
	
	private EventListener onControlPoint = new EventListener() {
		@Override
		public void onEvent(Event event) {
			controlPoint();
		}
	};
	
	private void controlPoint(){
		// The stop is handled before the run, so when both are pending the horse stops and then
		// starts running again; stop clears myRun, which lets run's guard pass.
		if (myStopRequest){
			myStopRequest = false;
			stop();
		}		
		if (myRunRequest){
			myRunRequest = false;
			run();
		}
	}
	
	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			long t = System.currentTimeMillis();
			float dt = (t - myLastTimer) / 1000f;
			myLastTimer = t;
			
			// Example: dt = 0.033 and speed -5 give a new speed of -5 + 9.8 * 0.033 * 0.1 ≈ -4.968
			// and ds ≈ -4.968 * 0.033 * 20 ≈ -3.28 px, which lifts the horse.
			myYSpeed = myYSpeed + GRAVITY_A * dt * 0.1f;
			float ds = myYSpeed * dt * Horse.PIXELS_PER_METER;
						
			Horse horse = getHorse();
			horse.setY(horse.getY() + ds);
			
			// if going down, stop
			if (ds > 0 && myRun){
				// A positive ds means the horse is descending, so a running gait is asked to stop
				// at the next control point.
				myStopRequest = true;
			}
			// Passing the ground line clamps y to the ground and ends the flight.
			if ((horse).getY() > myGroundY){
				horse.setY(myGroundY);
				finish();
			}
		}
	};
	
	private Script.FinishListener onSubScriptFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			fly();				
		}
	};
	
	private Script.FinishListener onStopTrackFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			// Only a stop track that plays to the end resets firstLeg to 0; an interrupted stop
			// leaves the stride state as it was.
			if (!script.isComplete()) return;
			getHorse().firstLeg = 0;
		}
	}; 	

	@Override
	protected void doPlay(boolean isPlay) {
		// Resetting the clock on resume keeps the paused time out of the next dt.
		if (isPlay) myLastTimer = System.currentTimeMillis();
		validateTimer();
	}
	
	@Override
	protected void doStart() {
		ScriptGroup script = new ScriptGroup();
		Horse horse = getHorse();
		if (horse.firstLeg != 0){
			Script stopScript = new HorseStopScript(horse);
			script.add(stopScript);
		}
		
		// A head move is queued only when a direction was requested and it differs from the
		// current head state.
		if (headDirection != 0 && horse.headDown != (headDirection == 4)){
			HorseHeadScript headScript = new HorseHeadScript(horse);
			headScript.direction = headDirection;
			script.add(headScript);
		}
		
		if (script.size() != 0){
			runSubScript(script, onSubScriptFinish);
		}
		else{
			fly();			
		}
	}

	private void validateTimer(){
		myTimer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doFinish(){
		Horse horse = getHorse();
		horse.onControlPoint.removeListener(onControlPoint);
		myTimer.dispatcher.removeListener(tick); 
		myTimer.stop();
		myTimer = null;
	}
}
