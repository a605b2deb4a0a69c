/*
 * Overrides getCurrentModeType on top of Robolectric's ShadowUIModeManager to read the mode type
 * from the application's current configuration.
 */
package robolectric;

import android.app.UiModeManager;
import android.content.res.Configuration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUIModeManager;

/**
 * Stand-in for the device's UI mode under Robolectric: on a device UiModeManager reports the mode
 * type of the configuration (television for a TV), while Robolectric's own shadow answers
 * "undefined" whatever the qualifiers say. This shadow answers the configuration's mode type, so
 * a test run with qualifiers = "television" is a TV for the code that asks UiModeManager.
 * Use it with @Config(shadows = ShadowTvUiModeManager.class).
 */
@Implements(UiModeManager.class)
public class ShadowTvUiModeManager extends ShadowUIModeManager {

	@Implementation
	@Override
	protected int getCurrentModeType() {
		// The mask keeps only the type bits and drops the night-mode bits. With the "television"
		// qualifier the result is UI_MODE_TYPE_TELEVISION.
		return RuntimeEnvironment.getApplication().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
	}
}
