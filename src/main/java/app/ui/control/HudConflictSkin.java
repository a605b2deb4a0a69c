/*
 * Adds a three-state HUD conflict to the pressable skin and calls applyScheme only when that state
 * actually changes.
 */
package app.ui.control;

import app.display.DisplayObject;

/**
 * A skin that changes its look where its control runs into the HUD. getConflict() is 0 while the
 * skin does not follow the HUD, 1 while it follows it and is clear, 2 while it is in conflict.
 */
public class HudConflictSkin extends PressableSkin {

	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_CLEAR = 1;
	public static final int CONFLICT_ON = 2;

	protected int myConflict = CONFLICT_NONE;

	public HudConflictSkin(DisplayObject image) {
		super(image);
	}

	public int getConflict() {
		return myConflict;
	}

	/**
	 * Ignored while the skin does not follow the HUD.
	 */
	public void setConflict(boolean value) {
		// setConflict never moves the skin out of CONFLICT_NONE; only code that sets myConflict
		// directly can make it follow the HUD.
		if (myConflict == CONFLICT_NONE) {
			return;
		}
		int conflict = value ? CONFLICT_ON : CONFLICT_CLEAR;
		// Example: from CLEAR, setConflict(true) moves to ON and reapplies the scheme; a second
		// setConflict(true) does nothing.
		if (myConflict == conflict) {
			return;
		}
		myConflict = conflict;
		applyScheme();
	}

}
