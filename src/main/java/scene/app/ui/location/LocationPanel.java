/*
 * A content control whose only content is a transparent-named location button, with a factory for
 * the controller that forwards that button's actions.
 */
package scene.app.ui.location;

import app.ui.control.ContentControl;
import client.ui.weather.location.DefaultSkinnable;
import lib.ui.control.Button;

/**
 * The panel of the location screen holding the location and landscape buttons.
 */
public class LocationPanel extends ContentControl implements DefaultSkinnable {

	/**
	 * The location button, the panel's content: it fills the panel.
	 */
	public final Button locationButton = new Button();

	public LocationPanel() {
		super(null);
		// The name is set before the button becomes the content.
		locationButton.name = "yo-transparent-button";
		setContent(locationButton);
	}

	/**
	 * A controller passing on the location button's actions, once started.
	 */
	public LocationControl createController() {
		// Each call makes a new controller over the same button, and each one forwards only after
		// its own start.
		return new LocationControl(locationButton);
	}

}
