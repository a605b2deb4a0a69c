/*
 * Advances a MovieClipPlayer by one frame per timer tick, reading and writing the player's
 * package-level fields directly. The player numbers frames from 1 and the clip indexes them from
 * 0, so getFrame() + 1 is the current frame and setFrame(frame - 1) shows it.
 */
package app.ui.box;

import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FrameTickListener implements EventListener {

		final MovieClipPlayer player;
		
		FrameTickListener(MovieClipPlayer player) {
			this.player = player;
		}
		
		@Override
		public void onEvent(Event e) {
			if (player.movieClip.parent == null)
				AppLog.error("MovieClipPlayer.tick(), myMc instanceof not added to parent, name=" + ((DisplayObject)player.movieClip).name + ", uin=" + player.timer.id);
			
			int frame = player.movieClip.getFrame();
			frame++;
			
			boolean isEndFrame = false;
			// Forward from frame 1 with end 3 and no looping: the first tick shows 2; the second
			// shows 3 and notifies. The third finds 3 already showing, stops the timer and
			// notifies again, staying on 3 unless holdAtEnd rewinds it to startFrame.
			if (player.forward) {
				isEndFrame = frame == player.endFrame;
				if (isEndFrame) {
					if (player.looping)
						frame = player.startFrame + 1;
					else {
						player.timer.stop();
						if (player.holdAtEnd)
							frame = player.startFrame;
					}
				} else {
					frame ++;
					isEndFrame = frame == player.endFrame;
				}
			} else {
				if (isEndFrame = frame == player.startFrame) {
					if (player.looping)
						frame = player.endFrame - 1;
					else {
						player.timer.stop();
						if (player.holdAtEnd)
							frame = player.endFrame;
					}
				} else {
					frame --;
					isEndFrame = frame == player.startFrame;
				}
			}

			if (frame > player.endFrame) {
				
				AppLog.error("frame > myEndFrame, fixed");
				
				frame = player.endFrame;
			}
			
			player.movieClip.setFrame(frame - 1);			
			
			if (isEndFrame)
				player.notifyListener();
		}
		
	}
