/*
 * Script that runs a MovieClipPlayer as a timed step. doStart moves the track to its start or end
 * depending on its direction, installs a TrackEventForwarder as the track's listener, and runs the
 * track according to isPlay. The forwarder handles repeats. doPlay pauses and resumes only while
 * the script is running, and both cancel and finish stop the track and remove the listener.
 */
package app.ui.box;

import app.runtime.AppLog;
import app.runtime.script.Script;

public class TrackScript extends Script {
	private MovieClipPlayer.MovieClipPlayerListener eventForwarder = new TrackEventForwarder(this);
	MovieClipPlayer track;
	/**
	 * 1 means a single run and -1 means endless repeat; 0 is rejected by setRepeatCount.
	 */
	int repeatCount = 1;
	public MovieClipPlayer.MovieClipPlayerListener listener;
	
	public TrackScript(MovieClipPlayer track) {
		this.track = track;
	}

	@Override
	protected void doCancel() {
		track.setRunning(false);
		track.listener = null;
	}

	@Override
	protected void doFinish() {
		track.setRunning(false);
		track.listener = null;
	}

	@Override
	protected void doPlay(boolean isPlay) {
		if(!myIsRunning) return;
		track.setRunning(isPlay);
	}

	@Override
	protected void doStart() {
		MovieClipPlayer track = this.track;
		if(track == null) {
			AppLog.error("TrackScript.doStart(), myTrack missing");
			return;
		}
		if(track.isForward()) {
			this.track.gotoStart();
		} else {
			this.track.gotoEnd();
		}
		this.track.listener = eventForwarder;
		// Looping is set only here, so setting a count of -1 after start does not turn looping on.
		if(repeatCount == -1) this.track.setLooping(true);
		this.track.setRunning(isPlay());
	}
	
	public void setRepeatCount(int count) {
		if(count == 0) {
			AppLog.error("TrackScript.repeatCount(), unexpected repeatCount, n=" + count);
			return;
		}
		repeatCount = count;
	}

}
