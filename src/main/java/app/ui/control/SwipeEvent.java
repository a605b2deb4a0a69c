/*
 * Event of type "swipe" that ListScroller dispatches; isNewSwipe defaults to true.
 */
package app.ui.control;

import app.runtime.event.Event;

public class SwipeEvent extends Event {

	 public boolean isNewSwipe = true;
	 
	 public SwipeEvent() {
			super("swipe");
	 }
	 
}
