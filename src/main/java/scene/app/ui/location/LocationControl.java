/*
 * Forwards the action events of a button through its own onAction signal, passing the original
 * event unchanged. Nothing is forwarded until start adds the listener.
 */
package scene.app.ui.location;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import lib.ui.control.Button;

/**
 * Watches the location button once started: its action is passed on through onAction.
 */
public class LocationControl {

	public Signal onAction = new Signal();

	private final Button myButton;

	private final EventListener onButtonAction = new EventListener() {
		@Override
		public void onEvent(Event e) {
			onAction.dispatch(e);
		}
	};

	public LocationControl(Button button) {
		myButton = button;
	}

	/**
	 * Must be called once to connect the button; until then onAction never fires.
	 */
	public void start() {
		myButton.onAction.add(onButtonAction);
	}

}
