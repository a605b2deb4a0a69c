/*
 * Filters the press state through the pressable flag.
 */
package app.core.ui.control;

import lib.ui.control.Button;

/**
 * A button that can be made non-pressable: then touches still act but never show it pressed.
 */
public class ControlButton extends Button {

	public static final String defaultStyle = DEFAULT_STYLE;

	public boolean pressable = true;

	@Override
	public void setPressed(boolean value) {
		// Only the change to pressed is refused; releasing still goes through, so a button never
		// stays stuck pressed.
		if (value && !pressable) {
			return;
		}
		super.setPressed(value);
	}

}
