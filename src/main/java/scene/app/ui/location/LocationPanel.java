package scene.app.ui.location;

import app.ui.control.ContentControl;
import client.ui.weather.location.DefaultSkinnable;

/**
 * The panel of the location screen holding the location and landscape buttons.
 */
public class LocationPanel extends ContentControl implements DefaultSkinnable {

	public LocationPanel() {
		super(null);
	}

}
