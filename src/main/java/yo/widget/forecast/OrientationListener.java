/*
 * Logs orientation changes. Above API 15 it recomputes the widget size and refreshes; on API 15
 * and below the fixed fallback size is kept.
 */
package yo.widget.forecast;

import android.os.Build;

import yo.host.AppHost;

class OrientationListener implements AppHost.SettingsChangeListener {
	final ForecastWidgetController controller;

	OrientationListener(ForecastWidgetController controller) {
		this.controller = controller;
	}

	@Override
	public void onOrientationChanged(boolean isPortrait) {
		controller.log(ForecastWidgetController.TAG, "onOrientationChanged: isPortrait=%b", isPortrait);
		if (Build.VERSION.SDK_INT > 15) {
			controller.updateSize();
			controller.refresh();
		}
	}
}
