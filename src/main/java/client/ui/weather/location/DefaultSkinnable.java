/*
 * Lets a theme hand a control its background display object.
 */
package client.ui.weather.location;

import app.display.DisplayObject;

/**
 * A control whose background skin the theme sets.
 */
public interface DefaultSkinnable {

	void setDefaultSkin(DisplayObject skin);

}
