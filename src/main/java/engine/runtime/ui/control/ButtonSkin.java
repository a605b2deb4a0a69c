/*
 * Adds a highlight flag on top of the conflict skin's scheme: each change reapplies the scheme,
 * and the override forces full opacity while the skin is highlighted.
 */
package engine.runtime.ui.control;

import app.display.DisplayObject;
import app.ui.control.HudConflictSkin;

/**
 * A button skin that can be highlighted (shown at full strength, as for a focused button) above
 * its scheme alpha.
 */
public class ButtonSkin extends HudConflictSkin {

	private boolean myIsHighlighted;

	public ButtonSkin(DisplayObject image) {
		super(image);
	}

	public void highlight() {
		myIsHighlighted = true;
		applyScheme();
	}

	public void unhighlight() {
		myIsHighlighted = false;
		applyScheme();
	}

	@Override
	protected void applyScheme() {
		// The base alpha must be applied first; in the reverse order the scheme would undo the
		// highlight.
		super.applyScheme();
		if (myIsHighlighted) {
			myImage.setAlpha(1);
		}
	}

}
