/*
 * Extends the inspector skin with two optional overrides that are applied after the scheme: a
 * fixed focus colour and alpha, and a colour and alpha read by key from the stage's key handler.
 * Every setter reapplies the scheme at once, so the image shows the change without waiting for
 * another update.
 */
package app.core.ui.control;

import app.display.DisplayObject;
import app.display.Quad;
import app.runtime.ui.control.InspectorSkin;
import app.ui.control.UiManager;

/**
 * A themed skin: colour and alpha from the scheme properties, other properties while the control
 * runs into the HUD (setting one of them makes the skin follow the HUD), or a fixed colour and
 * alpha for a focused look.
 */
public class StateSkin extends InspectorSkin {

	private String myDarkColorKey;
	private String myDarkAlphaKey;
	/**
	 * -1 means no focus colour is set, so the scheme's colour stays.
	 */
	private int myFocusColor = -1;
	/**
	 * NaN means no focus alpha is set; a number couldn't mark that, since any real value could be
	 * a valid alpha.
	 */
	private float myFocusAlpha = Float.NaN;

	/**
	 * A plain quad fill.
	 */
	public StateSkin() {
		this(new Quad());
	}

	public StateSkin(DisplayObject image) {
		super(image);
	}

	public void setDarkColorKey(String name) {
		myDarkColorKey = name;
		followHud();
	}

	public void setDarkAlphaKey(String name) {
		myDarkAlphaKey = name;
		followHud();
	}

	public void setFocusColor(int color) {
		myFocusColor = color;
		applyScheme();
	}

	public void setFocusAlpha(float alpha) {
		myFocusAlpha = alpha;
		applyScheme();
	}

	/**
	 * Moves the conflict state from CONFLICT_NONE to CONFLICT_CLEAR and leaves any other state as
	 * it is. The keyed values are read only in CONFLICT_ON.
	 */
	private void followHud() {
		if (myConflict == CONFLICT_NONE) {
			myConflict = CONFLICT_CLEAR;
		}
		applyScheme();
	}

	@Override
	protected void applyScheme() {
		super.applyScheme();
		if (myFocusColor != -1) {
			myImage.setColor(myFocusColor);
		}
		if (!Float.isNaN(myFocusAlpha)) {
			myImage.setAlpha(myFocusAlpha);
		}
		// Keyed values need a stage, for its key handler, and apply only in CONFLICT_ON. When they
		// do apply, they override the focus values set above.
		if (stage == null || myConflict != CONFLICT_ON) {
			return;
		}
		UiManager manager = stage.getKeyHandler();
		// A property value of -1 counts as unset, so the colour chosen so far is kept.
		if (myDarkColorKey != null && manager.getIntProperty(myDarkColorKey) != -1) {
			myImage.setColor(manager.getIntProperty(myDarkColorKey));
		}
		if (myDarkAlphaKey != null && !Float.isNaN(manager.getFloatProperty(myDarkAlphaKey))) {
			myImage.setAlpha(manager.getFloatProperty(myDarkAlphaKey));
		}
	}

}
