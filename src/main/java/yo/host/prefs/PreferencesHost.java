/*
 * Reads widget settings from a private preferences file named "widget_prefs", keyed by a prefix
 * plus the widget id; widget 7's mode is stored under forecast_mode_7.
 */
package yo.host.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.runtime.event.Signal;
import yo.host.AppHost;

/**
 * Per-widget display preferences; onChange fires when one changes.
 */
public class PreferencesHost {
	public final Signal onChange = new Signal();

	private SharedPreferences prefs() {
		return AppHost.getInstance().getContext().getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The forecast view mode of the widget (0: days), as last chosen on it.
	 */
	public int getForecastMode(int widgetId) {
		return prefs().getInt("forecast_mode_" + widgetId, 0);
	}

}
