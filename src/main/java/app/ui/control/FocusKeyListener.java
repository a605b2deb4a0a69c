/*
 * Every event it hears must be a KeyInputEvent, because onEvent casts without checking.
 */
package app.ui.control;

import android.view.KeyEvent;

import app.display.KeyInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Passes stage key events to the focused control; releasing the centre or enter key is its action.
 */
class FocusKeyListener implements EventListener {

	final Control control;

	FocusKeyListener(Control control) {
		this.control = control;
	}

	@Override
	public void onEvent(Event e) {
		KeyInputEvent event = (KeyInputEvent) e;
		control.doKeyEvent(event);
		// The control's own key handling goes first; once it marks the event handled, no action is
		// fired.
		if (event.handled) {
			return;
		}
		KeyEvent key = event.getKeyEvent();
		int code = key.getKeyCode();
		// Only the release counts, so a held key fires once: ENTER down does nothing, and ENTER up
		// calls doKeyAction.
		if (key.getAction() == KeyEvent.ACTION_UP && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)) {
			control.doKeyAction(event);
		}
	}

}
