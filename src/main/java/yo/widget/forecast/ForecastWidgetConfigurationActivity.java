/*
 * Configuration screen for the forecast widget. It is bound to the provider's item id, and its
 * feature flags turn on the show-controls option.
 */
package yo.widget.forecast;

import yo.widget.FeatureFlags;
import yo.widget.WidgetConfigurationActivity;

public class ForecastWidgetConfigurationActivity extends WidgetConfigurationActivity {
	public ForecastWidgetConfigurationActivity() {
		super(ForecastWidgetProvider.ITEM_ID);
		FeatureFlags featureFlags = new FeatureFlags();
		featureFlags.showControlsEnabled = true;
		setSettings(featureFlags);
	}
}
