/*
 * Holds one float and dispatches changed, with a null payload, only when setValue stores a
 * different value.
 */
package app.runtime.ui.control;

import app.runtime.event.Signal;

/**
 * Top edge of the HUD in stage pixels, or -1 while no HUD is shown, for controls that change their
 * look where they run into it; changed fires on each new value.
 */
public class HudReadConflict {

	public Signal changed = new Signal();

	private float myValue = -1;

	public float getValue() {
		return myValue;
	}

	public void setValue(float value) {
		// Exact float comparison: setting -1 again while the value is -1 fires nothing.
		if (myValue == value) {
			return;
		}
		myValue = value;
		changed.dispatch(null);
	}

}
