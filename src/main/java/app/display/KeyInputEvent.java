package app.display;

import android.view.KeyEvent;

import app.runtime.event.Event;

/**
 * Event class for key events
 */
public class KeyInputEvent extends Event
{
	/**
	 * is handlerd
	 */
	public boolean handled = false;

	/**
	 * event timestamp
	 */
	public long timestamp;

	/**
	 * the origin android key event
	 */
	private final KeyEvent keyEvent;

	/**
	 * create an KeyIncomeEvent(RsKeyEvent)
	 * @param event the origin android key event
	 * @param gameTime gameTime time stamp
	 */
	public KeyInputEvent(final KeyEvent event, long gameTime)
	{
		// Every key event is dispatched under the type name "RsKeyEvent".
		super("RsKeyEvent");
		this.keyEvent = event;
		this.timestamp = gameTime;
	}

	/**
	 * @return KeyEvent
	 */
	public KeyEvent getKeyEvent()
	{
		return keyEvent;
	}
}
