/*
 * Passes each player event to the script's listener first. Then, while the script is running, it
 * restarts the track for endless repeat (-1), or counts down one repeat and finishes at zero. For
 * example, with repeatCount 2, the first event leaves 1 and replays from reset, and the second
 * leaves 0 and finishes.
 */
package app.ui.box;

class TrackEventForwarder implements MovieClipPlayer.MovieClipPlayerListener {
	final TrackScript script;
	TrackEventForwarder(TrackScript script) {
		this.script = script;
	}
	@Override
	public void onEvent(MovieClipPlayer clip) {
		if(script.listener != null) script.listener.onEvent(clip);
		if(!script.myIsRunning) return;
		if(script.repeatCount == -1) {
			script.track.setRunning(script.isPlay());
		} else {
			script.repeatCount--;
			if(script.repeatCount == 0) script.finish();
			else script.track.reset().setRunning(script.isPlay());
		}
	}
}
