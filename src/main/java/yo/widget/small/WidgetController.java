/*
 * Base for the small weather widgets. It builds RemoteViews showing the location title, the
 * temperature, the background and the weather icon, then pushes them to the AppWidgetManager.
 * Subclasses supply the layout and set the view ids through setViewIds, and the build reads those
 * ids directly. ensureListeners subscribes to weather and location change events, both of which
 * call refresh, and releaseResources unsubscribes them.
 */
package yo.widget.small;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.ui.widget.DensityUtil;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.widget.PreviewWidget;
import yo.widget.WidgetItem;
import yo.widget.WidgetSize;
import yo.widget.remote.WidgetViewUtils;
import yo.widget.small.sizing.TemperatureSizer;

public abstract class WidgetController extends PreviewWidget {
	private WidgetController.ViewIds viewIds;

	/**
	 * Widget width in pixels as set by readSizeFromBundle; it stays 0 until read, and 0 skips
	 * temperature sizing.
	 */
	private int widgetWidth;

	private EventListener weatherListener = new WeatherChangeListener(this);
	private EventListener locationListener = new LocationChangeListener(this);

	public WidgetController(Context context, WidgetItem widget, String tag) {
		super(context, widget, tag);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Bundle options = getAppWidgetOptions();
			readSizeFromBundle(options);
		}
	}

	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);

		// Only an intent that carries a locationId extra, arriving once the model exists and is
		// ready, triggers a location change.
		if (widgetModel == null) {
			return;
		}

		if (!isReady()) {
			return;
		}

		Bundle extras = intent.getExtras();
		String locationId = extras.getString("locationId");
		if (locationId == null) {
			return;
		}

		onLocationChanged();

	}

	protected void readSizeFromBundle(Bundle options) {
		WidgetSize size = new WidgetSize(options);
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Portrait uses the minimum width and landscape the maximum; for example, min 110 dp and
		// max 180 dp give 110 dp in portrait, which is then converted to pixels by screen density.
		int widthDp = isPortrait ? size.minWidth : size.maxWidth;
		widgetWidth = DensityUtil.dpToPx(context, widthDp);
	}

	@LayoutRes
	protected abstract int getLayoutRes();

	@Override
	protected void releaseResources() {
		widgetModel.getMomentModel().onChange.remove(weatherListener);
		AppHost.getInstance().getModel().getLocationManager().onChange.remove(locationListener);
	}

	@Override
	protected void ensureListeners() {
		// Draws once straight away, then subscribes so that later weather and location changes
		// redraw the widget.
		refresh();
		widgetModel.getMomentModel().onChange.add(weatherListener);
		AppHost.getInstance().getModel().getLocationManager().onChange.add(locationListener);
	}

	@Override
	protected void updateWidget() {
		// Without a location manager nothing is drawn; a null from buildRemoteViews, meaning an
		// unknown location, also skips the update.
		if (AppHost.getInstance().getModel().getLocationManager() == null) {
			return;
		}

		RemoteViews remoteViews = this.buildRemoteViews();
		if (remoteViews == null) {
			return;
		}

		PendingIntent clickPendingIntent = createClickIntent();
		remoteViews.setOnClickPendingIntent(viewIds.backgroundId, clickPendingIntent);
		AppWidgetManager.getInstance(context).updateAppWidget(getAppWidgetId(), remoteViews);
	}

	public ViewIds getViewIds() {
		return viewIds;
	}

	@Override
	@Nullable
	public RemoteViews buildRemoteViews() {
		// The resolved location id is looked up in the shared LocationInfoCollection; an unknown
		// id logs an error and returns null, which updateWidget treats as nothing to draw.
		String temp = widgetModel.getLocation().getResolvedId();
		LocationInfo info = LocationInfoCollection.geti().get(temp);
		if (info == null) {
			AppLog.error("WidgetController.updateRemoteViews(), info is null, locationId=" + temp + ", skipped");
			return null;
		}

		MomentWeather momentWeather = widgetModel.getMomentModel().weather;

		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetController.updateRemoteViews(), location name=" + info.formatTitleWithSubtitle());
		}

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutRes());
		applyBackground(remoteViews, viewIds.backgroundId);
		remoteViews.setTextViewText(viewIds.locationNameId, info.formatTitle());

		applyFont(remoteViews, viewIds.locationNameId);

		String temperature = WeatherUtil.formatTemperature(momentWeather, false);
		remoteViews.setTextViewText(viewIds.temperatureId, temperature);

		// Shrink the temperature text so it fits the widget width
		if (widgetWidth != 0) {
			// The sizer returns a size in sp; when widgetWidth is 0 this block is skipped and the
			// text keeps the size its layout gives it.
			TemperatureSizer sizer = new TemperatureSizer();
			sizer.temperature = temperature;
			sizer.maxWidth = this.widgetWidth;
			sizer.computeTextSize();
			WidgetViewUtils.setTextSize(remoteViews, viewIds.temperatureId, sizer.getTextSize());
		}
		applyFont(remoteViews, viewIds.temperatureId);

		applyStyle(remoteViews, viewIds.weatherIconId);

		return remoteViews;
	}

	@Override
	public void onBundleChanged(Bundle newOptions) {
		super.onBundleChanged(newOptions);
		readSizeFromBundle(newOptions);
		refresh();
	}

	public void setViewIds(ViewIds viewIds) {
		this.viewIds = viewIds;
	}

	/**
	 * Resource ids of the four views the build writes to, plus the layout choice flag that
	 * NanoWidgetController sets and its getLayoutRes reads.
	 */
	protected class ViewIds {
		@IdRes
		public int backgroundId;

		@IdRes
		public int locationNameId;

		@IdRes
		public int temperatureId;

		@IdRes
		public int weatherIconId;

		public boolean useLargeLayout;
	}
}
