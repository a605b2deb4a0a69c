/*
 * Passes 1 to the base configuration activity and turns on the font section only when the device's
 * API level is above 16.
 */
package yo.widget.small;

import yo.widget.FeatureFlags;
import yo.widget.WidgetConfigurationActivity;

public class MiniWidgetConfigurationActivity extends WidgetConfigurationActivity {

	public MiniWidgetConfigurationActivity() {
		super(1);
		FeatureFlags settings = new FeatureFlags();
		settings.fontSectionEnabled = android.os.Build.VERSION.SDK_INT > 16;
		setSettings(settings);
	}
}
