/*
 * A SkinLayer whose hide and show only flip its visibility, so the layer keeps its parent and size
 * while hidden.
 */
package app.runtime.ui.control;

import app.display.DisplayObject;

/**
 * A control skin that can be hidden and shown again without leaving its control.
 */
public class ControlSkin extends SkinLayer {

	public ControlSkin(DisplayObject image) {
		super(image);
	}

	public void hide() {
		setVisible(false);
	}

	public void show() {
		setVisible(true);
	}

}
