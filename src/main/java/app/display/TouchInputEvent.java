package app.display;

import android.view.MotionEvent;

import app.runtime.event.Event;

/**
 * Touch Event, wrap the android  MotionEvent
 */
public class TouchInputEvent extends Event
{
	/**
	 * the container this event is targeted at
	 */
	public DisplayContainer target;

	/**
	 * is the event consumed by display list
	 */
	public boolean consumed = false;

	/**
	 * is the touch of this event is captured by one displayobject
	 */
	public boolean captured = false;

	/**
	 * event timestamp
	 */
	public long timestamp;

	/**
	 * the origin android event
	 */
	private final MotionEvent motionEvent;

	/**
	 * Construct a new TouchInputEvent object
	 * @param move the android MotionEvent
	 * @param gameTime gameTime
	 */
	public TouchInputEvent(final MotionEvent move, long gameTime)
	{
		// Every touch event is dispatched under the type name "RsEvent".
		super("RsEvent");
		this.motionEvent = move;
		this.timestamp = gameTime;
	}

	/**
	 * @return one of ActionEvent.ACTION_XXX  MotionEvent#ACTION_DOWN
	 */
	public int getAction()
	{
		return motionEvent.getAction();
	}

	/**
	 * @return the wrapped native MotionEvent
	 */
	public MotionEvent getMotionEvent()
	{
		return motionEvent;
	}

	/**
	 * @return the relative x position of touch
	 */
	public float getX()
	{
		return motionEvent.getX();
	}

	/**
	 * @return the relative y position of touch
	 */
	public float getY()
	{
		return motionEvent.getY();
	}

	/**
	 * getAction() keeps the pointer index bits, so pointer down and up events for any pointer
	 * other than the first do not match these constants.
	 */
	public boolean isDown()
	{
		return (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				|| motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN);
	}

	public boolean isMove()
	{
		return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
	}

	/**
	 * A cancel counts as an up, so a gesture always gets a release.
	 */
	public boolean isUp()
	{
		return (motionEvent.getAction() == MotionEvent.ACTION_UP)
				|| (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
				|| (motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP);
	}
}
