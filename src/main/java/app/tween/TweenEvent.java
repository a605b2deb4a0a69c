/*
 * Carries the finished tween to listeners under the event type "finish", the only type this class
 * ever sets.
 */
package app.tween;

import app.runtime.event.Event;

/**
 * Tells tween listeners which tween finished.
 */
public class TweenEvent extends Event {

	public static final String FINISH = "finish";

	public final Tween tween;

	public TweenEvent(Tween tween) {
		super(FINISH);
		this.tween = tween;
	}

}
