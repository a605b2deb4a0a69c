/*
 * Makes the horse graze in a loop until told to stop. If needed it first lowers the head and
 * starts a step, then repeats the left or right graze track (chosen by firstLeg) with no end. Each
 * clip end calls the horse's controlPoint. An optional lifetime timer only raises a flag, and the
 * script then finishes at the next clip end, so a graze cycle is never cut short by the timer.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;
import app.ui.box.MovieClipPlayer;
import app.ui.box.TrackScript;
import app.ui.box.TrackStack;

import rs.lib.util.Timer;

import yo.lib.yogl.animals.horse.Horse;

public class HorseGrazeScript extends HorseScript {
	private TrackScript myTrackScript;
	/**
	 * -1 means no lifetime, so the graze continues until something else finishes the script.
	 */
	private long myLifeDelaySec = -1;
	private Timer myTimer;
	private boolean myIsLifeOver = false;
	
	public HorseGrazeScript(Horse horse) {
		super(horse);
	}

	public void setLifeDelaySec(long delay){
		myLifeDelaySec = delay;		
	}
	
	private void startTrack(){
		// firstLeg 1 grazes on the left track; any other value, 0 included, uses the right one.
		String trackName = getHorse().firstLeg == 1 ? Horse.GRAZE_LEFT : Horse.GRAZE_RIGHT;
		TrackStack trackStack = getHorse().getTrackStack();
		if (trackStack.isDisposed()){
			throw new IllegalStateException("trackStack is already disposed");
		}
		MovieClipPlayer movieClip = trackStack.selectTrackByName(trackName);
		myTrackScript = new TrackScript(movieClip);
		myTrackScript.setRepeatCount(-1);
		myTrackScript.listener = handleClipEnd;
		myTrackScript.setPlay(isPlay());
		myTrackScript.start();
		
		if (myLifeDelaySec != -1){
			// Seconds are converted to milliseconds for the timer, so 3 becomes 3000.
			myTimer = new Timer(myLifeDelaySec * 1000, 1);
			myTimer.dispatcher.addListener(tick);
			validateTimer();
		}		
	}
	
	private MovieClipPlayer.MovieClipPlayerListener handleClipEnd = new MovieClipPlayer.MovieClipPlayerListener() {
		@Override
		public void onEvent(MovieClipPlayer movieClip) {
			// Once the lifetime is over, the script finishes at this clip boundary instead of
			// handing control to the horse.
			if (myIsLifeOver){
				finish();				
				return;
			}
			getHorse().controlPoint();
		}
	};
				
	private Script.FinishListener onSubScriptFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			startTrack();
		}
	};

	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myIsLifeOver = true;
		}
	};

	private void validateTimer(){
		if (myTimer == null) return;
		myTimer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doPlay(boolean isPlay) {
		// Nothing is set up before startTrack runs; the timer is created only there, after the
		// track.
		if (myTrackScript == null) return;
		myTrackScript.setPlay(isPlay);
		validateTimer();
	}

	@Override
	protected void doFinish() {
		if (myTimer != null){
			myTimer.stop();
			myTimer.dispatcher.removeListener(tick);
			myTimer = null;
		}
		
		if (myTrackScript != null){
			myTrackScript.listener = null;
			myTrackScript.cancel();
			myTrackScript = null;
		}
	}

	@Override
	protected void doStart() {
		ScriptGroup mainGroup = new ScriptGroup(); 
		Horse horse = getHorse();
		// A raised head is lowered and then a step starts; a lowered head with no stride only
		// starts a step; a lowered head with a stride already under way goes straight to the graze
		// track.
		if (!horse.headDown){
			HorseHeadScript headScript = new HorseHeadScript(horse);
			headScript.direction = 4;
			mainGroup.add(headScript);
			mainGroup.add(new HorseStartScript(horse));
		}
		else if (horse.firstLeg == 0){
			mainGroup.add(new HorseStartScript(horse));
		}
		if (mainGroup.size() != 0){
			runSubScript(mainGroup, onSubScriptFinish);
		}else{
			startTrack();
		}
	}
}
