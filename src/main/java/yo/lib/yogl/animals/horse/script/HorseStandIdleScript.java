/*
 * Brings the horse to a standstill and marks it idle. It first queues a stop when a stride is
 * under way and a head move when a head direction is requested and differs from the current state.
 * With a delay set, a one-shot timer that follows the play state clears idle and finishes the
 * script; without a delay the horse stays idle until the script is finished from outside.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;

import rs.lib.util.Timer;

import yo.lib.yogl.animals.horse.Horse;

public class HorseStandIdleScript extends HorseScript {
	/**
	 * -1 means no timer; the value is passed to Timer unchanged, unlike HorseGrazeScript, which
	 * multiplies its seconds by 1000.
	 */
	public long delay = -1;
	/**
	 * 0 leaves the head as it is; other values are passed on as HorseHeadScript.direction, where 4
	 * lowers the head and 3 raises it.
	 */
	public int headDirection = 0;
	private Timer myTimer;
	
	public HorseStandIdleScript(Horse r) {
		super(r);
	}

	private void startIdle(){
		Horse horse = getHorse();
		horse.setIdle(true);
		if (delay != -1){
			myTimer = new Timer(delay, 1);
			myTimer.dispatcher.addListener(tickIdle);
			validateTimer();
		}
	}
	
	private EventListener tickIdle = new EventListener() {
		@Override
		public void onEvent(Event event) {
			getHorse().setIdle(false);
			finish();
		}		
	};
	
	private Script.FinishListener onSubScriptFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			startIdle();
		}
	};
	
	private void validateTimer(){
		if (myTimer == null) return;
		myTimer.setRunning(myIsPlay);		
	}
	
	@Override
	protected void doPlay(boolean isPlay) {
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
		
		// The head move is queued after the stop, so a walking horse stops before it moves its
		// head.
		if (headDirection != 0 && horse.headDown != (headDirection == 4)){
			HorseHeadScript headScript = new HorseHeadScript(horse);
			headScript.direction = headDirection;
			script.add(headScript);
		}
		
		if (script.size() != 0){
			runSubScript(script, onSubScriptFinish);
		}
		else{
			startIdle();			
		}
	}
	
	@Override
	protected void doFinish() {
		if (myTimer != null){
			myTimer.stop();
			myTimer.dispatcher.removeListener(tickIdle);
			myTimer = null;
		}
	}
}
