/*
 * Plays an AnimatedSprite from a repeating timer instead of the sprite's own playback. The
 * constructor stops the clip and registers a FrameTickListener. On each tick that listener steps
 * through the 1-based range startFrame..endFrame, using the direction, looping and holdAtEnd
 * fields kept here, and calls notifyListener when an end is reached. setRunning switches the timer
 * on and off; dispose nulls the clip, so it must come last.
 */
package app.ui.box;

import app.display.AnimatedSprite;
import app.display.DisplayObject;
import app.runtime.event.EventListener;
import rs.lib.util.Timer;

public class MovieClipPlayer {
	
	public static interface MovieClipPlayerListener {
		public void onEvent(MovieClipPlayer player);
	}
	
	private EventListener tickListener = new FrameTickListener(this);

	boolean forward;
	
	boolean looping;
	
	boolean holdAtEnd;
	
	int startFrame;
	
	int endFrame;
	
	public MovieClipPlayerListener listener;
	
	private String name;
	
	AnimatedSprite movieClip;
	
	Timer timer;
	
	public MovieClipPlayer(AnimatedSprite mc) {
		forward = true;
		looping = false;
		holdAtEnd = false;
		startFrame = -1;
		endFrame = -1;
		
		if (mc == null)
			throw new RuntimeException("mc is null");
		
		this.movieClip = mc;
		
		startFrame = 1;
		endFrame = mc.getFrameCount();
		
		mc.stop();
		
		// 33 ms between ticks, about 30 frames per second, until setFrameRate changes it.
		timer = new Timer(33);
		timer.dispatcher.add(tickListener);
	}
	
	final void notifyListener() {
		if (listener != null)
			listener.onEvent(this);
	}
	
	public void dispose() {		
		timer.dispatcher.removeListener(tickListener);
		timer.stop();
		
		movieClip.dispose();
		movieClip = null;
	}
	
	/**
	 * The delay is 1000 / fps truncated to whole milliseconds, so 24 fps gives 41 ms. An fps of 0
	 * gives Long.MAX_VALUE, because an infinite float casts to the largest long.
	 */
	public void setFrameRate(int fps) {
		timer.setDelay((long)(1000.0F / fps));
	}

	public void setRunning(boolean value) {
		timer.setRunning(value);
	}

	public void gotoEnd() {
		movieClip.setFrame(endFrame - 1);
	}

	public void gotoStart() {
		movieClip.setFrame(startFrame - 1);
	}

	/**
	 * Shows the clip's next frame in its direction, staying within the start and end frames.
	 */
	public MovieClipPlayer next() {
		int frame = movieClip.getFrame() + 1 + (forward ? 1 : -1);
		return seek(Math.max(startFrame, Math.min(endFrame, frame)));
	}

	public MovieClipPlayer reset() {
		if (forward) {
			gotoStart();
		} else {
			gotoEnd();
		}
		return this;
	}

	/**
	 * Shows the frame with that 1-based number.
	 */
	public MovieClipPlayer seek(int frame) {
		movieClip.setFrame(frame - 1);
		return this;
	}

	public boolean isForward() {
		return forward;
	}

	public void setLooping(boolean value) {
		looping = value;
	}

	public String getName() {
		if (name != null)
			return name;
		
		return ((DisplayObject)movieClip).name;
	}

	public AnimatedSprite getMovieClip() {
		return movieClip;
	}

	public void setStartFrame(int value) {
		// -1 means the first frame, and the clip jumps to the new start at once; setEndFrame only
		// stores its bound.
		if (value == -1) {
			value = 1;
		}
		
		startFrame = value;
		movieClip.setFrame(startFrame - 1);
	}

	public void setForward(boolean value) {
		if (forward == value)
			return;
		
		forward = value;
	}

	public void setEndFrame(int value) {
		endFrame = value == -1 ? movieClip.getFrameCount() : value;
	}

}
