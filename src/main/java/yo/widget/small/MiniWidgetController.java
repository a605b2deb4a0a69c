/*
 * Drives a widget with fixed view ids whose layout switches to a bold variant when the widget
 * settings ask for a bold font. It adds a settings listener to the app host on construction and
 * removes it in releaseResources before the base cleanup.
 */
package yo.widget.small;

import android.content.Context;
import android.os.Bundle;

import yo.app.R;
import yo.host.AppHost;
import yo.widget.WidgetItem;

public class MiniWidgetController extends WidgetController {
	private final AppHost.SettingsChangeListener settingsListener = new MiniWidgetListener(this);

	public MiniWidgetController(Context context, WidgetItem widgetItem) {
		super(context, widgetItem, "MiniWidgetController");
		setupViewIds();
		AppHost.getInstance().addSettingsListener(settingsListener);
	}

	final void setupViewIds() {
		ViewIds viewIds = new ViewIds();
		viewIds.backgroundId = R.id.widget_background;
		viewIds.locationNameId = R.id.location_name;
		viewIds.temperatureId = R.id.temperature;
		viewIds.weatherIconId = R.id.weather_icon;
		setViewIds(viewIds);
	}

	@Override
	protected void releaseResources() {
		AppHost.getInstance().removeSettingsListener(settingsListener);
		super.releaseResources();
	}

	@Override
	protected int getLayoutRes() {
	    if(getWidgetSettings().boldFont){
	        return R.layout.mini_widget_layout_bold;
        }
		return R.layout.mini_widget_layout;
	}

	@Override
	public void onBundleChanged(Bundle newOptions) {
		// View ids are rebuilt before the base handling, which then re-reads the width from the
		// new options and refreshes.
		setupViewIds();
		super.onBundleChanged(newOptions);
	}
}
