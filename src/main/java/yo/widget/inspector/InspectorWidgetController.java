/*
 * Reuses WidgetController's mini-widget drawing with the inspector layout and view ids. It then
 * adds two text lines from the moment's weather, both coloured by setText with the settings' text
 * colour.
 */
package yo.widget.inspector;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import yo.app.R;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.widget.WidgetItem;
import yo.widget.small.WidgetController;

/**
 * The inspector widget: location, temperature and weather icon like the mini widget, with the
 * weather description and wind below.
 */
public class InspectorWidgetController extends WidgetController {
	public InspectorWidgetController(Context context, WidgetItem widgetItem) {
		super(context, widgetItem, "InspectorWidgetController");
		// ViewIds' constructor is protected in another package: an anonymous subclass may call it.
		ViewIds viewIds = new ViewIds() {
		};
		viewIds.backgroundId = R.id.widget_background;
		viewIds.locationNameId = R.id.location_name;
		viewIds.temperatureId = R.id.temperature;
		viewIds.weatherIconId = R.id.weather_icon;
		// The ids are set in the constructor, before start can post any draw.
		setViewIds(viewIds);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.inspector_widget_layout;
	}

	@Nullable
	@Override
	public RemoteViews buildRemoteViews() {
		RemoteViews views = super.buildRemoteViews();
		// When the base builds nothing, null is passed on, so updateWidget publishes nothing.
		if (views == null) return null;
		MomentWeather weather = widgetModel.getMomentModel().weather;
		setText(views, R.id.description, WeatherUtil.formatDescription(weather));
		// Speed, a space, then the short wind direction.
		setText(views, R.id.wind, WeatherUtil.formatWindSpeed(weather) + " " + WeatherUtil.formatShorterWindDirection(weather));
		return views;
	}
}
