/*
 * Subclasses implement onFinish, which Tween calls for each run that ends uncancelled.
 */
package app.tween;

/**
 * Told when a tween has reached its last value; a cancelled tween tells nothing.
 */
public abstract class TweenListener {

	public abstract void onFinish(TweenEvent event);

}
