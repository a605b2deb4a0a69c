/*
 * Shows the two theme-set images as children and sizes the control to fit the larger of them.
 */
package client.ui.weather.location;

import app.display.TexturedQuad;
import app.ui.control.Control;

/**
 * The notice icon of the location panel: the container image with the refresh mark over it, both
 * set by the theme.
 */
public class NotificationIcon extends Control {

	public TexturedQuad containerIcon;
	public TexturedQuad refreshIcon;

	@Override
	protected void doLayout() {
		float w = 0;
		float h = 0;
		// Either image may be null and is then skipped; a present one is added as a child the
		// first time layout sees it, and the size is the largest width and height among them, 0 by
		// 0 when both are null.
		for (TexturedQuad icon : new TexturedQuad[] {containerIcon, refreshIcon}) {
			if (icon == null) {
				continue;
			}
			if (icon.parent != this) {
				addChild(icon);
			}
			w = Math.max(w, icon.getWidth());
			h = Math.max(h, icon.getHeight());
		}
		setSizeInternal(w, h, false);
	}

}
