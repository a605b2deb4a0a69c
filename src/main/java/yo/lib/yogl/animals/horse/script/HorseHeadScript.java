/*
 * Raises or lowers the horse's head by playing the head-down track forward to lower it or backward
 * to raise it. If the head is already in the requested state the script finishes at once.
 * Otherwise it first stops any stride and then plays the track. Only a finish that is not
 * cancelled records the new head state on the horse and calls its controlPoint.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.script.Script;
import app.runtime.script.ScriptGroup;
import app.ui.box.MovieClipPlayer;
import app.ui.box.TrackScript;

import yo.lib.yogl.animals.horse.Horse;

public class HorseHeadScript extends HorseScript{
	private TrackScript myTrackScript;
	// 4 lowers the head, 3 raises it
	public int direction = 3;
	
	public HorseHeadScript(Horse horse) {
		super(horse);
	}

	private void startTrack(){
		Horse horse = getHorse();
		if (horse.isDisposed()){
			throw new RuntimeException("disposed, horse.script="+horse.getScript());
		}
		MovieClipPlayer movieClip = getHorse().getTrackStack().selectTrackByName(Horse.HEAD_DOWN);
		if (direction == 4){
			movieClip.setForward(true);
		}
		else{
			movieClip.setForward(false);
		}
		myTrackScript = new TrackScript(movieClip);
		myTrackScript.setPlay(isPlay());
		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.start();		
	}
			
	private Script.FinishListener onSubScriptFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			startTrack();
		}
	}; 
	
	private Script.FinishListener onTrackScriptFinish = new Script.FinishListener() {
		@Override
		public void onEvent(Script script) {
			// Ignores a track finish that arrives after this script has stopped running.
			if (!myIsRunning) return;
			finish();
		}
	};
	
	@Override
	protected void doStart() {
		Horse horse = getHorse();
		// Finishing here still runs doFinish, which sets headDown to the value it already has and
		// calls controlPoint.
		if (horse.headDown == (direction == 4)){
			finish();
			return;
		}
		ScriptGroup mainScript = new ScriptGroup();
		if (horse.firstLeg != 0)
			mainScript.add(new HorseStopScript(horse));
		
		if (mainScript.size() != 0){
			runSubScript(mainScript, onSubScriptFinish);
		}
		else{
			startTrack();
		}
	}
	
	@Override
	protected void doPlay(boolean isPlay) {
		if (myTrackScript != null) myTrackScript.setPlay(isPlay);
	}

	@Override
	protected void doFinish() {
		if (myTrackScript != null) myTrackScript.cancel();
		// A cancelled head move leaves headDown unchanged, since the track may have stopped
		// partway.
		if (isCancelled()) return;
		Horse horse = getHorse();
		horse.headDown = (direction == 4);
		horse.controlPoint();
	}

}
