/*
 * Builds the data one widget shows: a Location set to the widget's location id, whose weather
 * auto-updaters follow the device's connection-detection support, plus a MomentModel over that
 * location and a weather icon picker. dispose releases the moment model before the location it
 * reads, and afterwards the getters return null.
 */
package yo.widget;

import app.runtime.DeviceConfig;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.weather.WeatherIconPicker;

public class WidgetModel {
    private Location location;
    protected WeatherIconPicker iconPicker;
    private WidgetItem widget;
    private MomentModel momentModel;

    public WidgetModel(WidgetItem widget) {
        this.widget = widget;
        location = new Location(AppHost.getInstance().getModel().getLocationManager(), "widget");
        String id = widget.locationId;
        // A null locationId throws before the location gets an id, after the Location object has
        // already been created.
        if (id == null) throw new IllegalStateException("locationId is null");
        location.setId(id);
        location.weather.current.presentationSafeExpirationAge = true;
        boolean connectionDetectionSupported = DeviceConfig.isConnectionDetectionSupported();
        location.weather.current.getAutoUpdater().setConnectionDetectionSupported(connectionDetectionSupported);
        location.weather.forecast.getAutoUpdater().setConnectionDetectionSupported(connectionDetectionSupported);
        momentModel = new MomentModel(location, "widget model, id=" + widget.widgetId);
        iconPicker = new WeatherIconPicker();
    }

    public void dispose() {
        momentModel.dispose();
        momentModel = null;
        location.dispose();
        location = null;
    }

    public WidgetItem getWidget() {
        return widget;
    }

    public Location getLocation() {
        return location;
    }

    public MomentModel getMomentModel() {
        return momentModel;
    }

    public WeatherIconPicker getIconPicker() {
        return iconPicker;
    }

}
