/*
 * Keeps an enabled flag that is mirrored into the GL controller's location holder. It also owns an
 * inspector touch controller, created lazily, which dispose stops and drops.
 */
package yo.host.feature;

import yo.activity.MainFragment;
import yo.activity.guide.InspectorTouchController;

/**
 * The main screen's live weather on the stage: whether its updates run (a promo page turns them
 * off while it shows), and the touch handling of the weather inspector.
 */
public class WeatherStageController {
	private final MainFragment fragment;
	private InspectorTouchController inspectorController;
	private boolean enabled = true;

	public WeatherStageController(MainFragment fragment) {
		this.fragment = fragment;
	}

	public void setEnabled(boolean value) {
		// Only a real change reaches the location holder; repeated calls with the same value do
		// nothing.
		if (enabled == value) return;
		enabled = value;
		fragment.getGlController().getLocationHolder().setActive(value);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Made on first use, once the stage exists.
	 */
	public InspectorTouchController getInspectorController() {
		if (inspectorController == null) {
			inspectorController = new InspectorTouchController(fragment.getGlController());
		}
		return inspectorController;
	}

	public void dispose() {
		// Does nothing when the inspector was never made, and a later getInspectorController call
		// creates a fresh one.
		if (inspectorController != null) {
			inspectorController.stop();
			inspectorController = null;
		}
	}
}
