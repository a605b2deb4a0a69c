/*
 * Drives a widget that picks one of four layouts: regular or bold by the font setting, each in a
 * taller variant once the widget is at least 68 dp high. setupViewIds works out the height from
 * the widget options, or from a forced size, and records the choice in the ViewIds it stores.
 * getLayoutRes reads that choice back. The settings listener is added on construction and removed
 * before the base cleanup.
 */
package yo.widget.small;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import yo.app.R;
import yo.host.AppHost;
import yo.widget.WidgetItem;
import yo.widget.WidgetSize;

public class NanoWidgetController extends WidgetController {
	private final AppHost.SettingsChangeListener settingsListener = new NanoWidgetListener(this);

	public NanoWidgetController(Context context, WidgetItem widget) {
		super(context, widget, "NanoWidgetController");
		setupViewIds();
		AppHost.getInstance().addSettingsListener(settingsListener);
	}

	final void setupViewIds() {
		ViewIds viewIds = new ViewIds();

		// Below API 16 no size is read, so useLargeLayout stays false and only the small layouts
		// are used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Bundle options = this.getAppWidgetOptions();
			WidgetSize size = new WidgetSize(options);

			if (getForcedSize() != null) {
				size = getForcedSize();
			}
			boolean isPortrait = context.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// Portrait uses the maximum height and landscape the minimum.
			int heightDp = isPortrait ? size.maxHeight : size.minHeight;
			// Example: in portrait with maxHeight 70 dp the large layout is chosen; in landscape
			// with minHeight 60 dp it is not.
			if (heightDp >= 68) {
				viewIds.useLargeLayout = true;
			}
		}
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
		boolean bold=getWidgetSettings().boldFont;
		int layout=bold ? R.layout.nano_widget_layout_bold : R.layout.nano_widget_layout;
		if(getViewIds()!=null&&getViewIds().useLargeLayout){
			layout=R.layout.nano_widget_layout_58;
			if(bold){
			    layout=R.layout.nano_widget_layout_58_bold;
            }
		}
		return layout;
	}

	@Override
	public void onBundleChanged(Bundle newOptions) {
		setupViewIds();
		super.onBundleChanged(newOptions);
	}
}
