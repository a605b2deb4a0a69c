/*
 * Drives one forecast home-screen widget. The constructor turns reported or forced widget sizes
 * into pixels, then configures a ForecastBuilder with cell data, two intent providers and itself
 * as decorator. doStart subscribes listeners to the location, ads manager, moment model and
 * selected-day provider and starts the builder; doStop removes those listeners and stops it. Each
 * render passes through createRemoteViews, which pushes the selected day, cell data and preview
 * flag into the builder, and then through decorateViews, which adds controls. doUpdateRemoteViews
 * hands the result to AppWidgetManager. Option, orientation and size callbacks all lead into
 * updateSize.
 */
package yo.widget.forecast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import app.notify.OngoingNotificationController;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;

import app.ui.widget.DensityUtil;

import rs.lib.time.TimeUtil;
import rs.lib.util.DisplayUtils;
import rs.lib.util.Features;

import yo.app.R;
import yo.host.AdsManager;
import yo.host.AppHost;
import yo.host.widget.SelectedDayProvider;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherUpdater;
import yo.widget.PreviewWidget;
import yo.widget.WidgetItem;
import yo.widget.WidgetSettings;
import yo.widget.WidgetSize;
import yo.widget.forecast.cell.CellData;
import yo.widget.forecast.cell.ForecastBuilder;

public class ForecastWidgetController extends PreviewWidget implements RemoteViewsDecorator {
	/**
	 * The listeners are kept in fields so that doStop passes to remove the same instances that
	 * doStart and fixWidgetOptions added.
	 */
	private EventListener autoUpdateListener = new AutoUpdateListener(this);
	private EventListener locationChangeListener = new LocationSwitchListener(this);
	private AppHost.SettingsChangeListener orientationListener = new OrientationListener(this);
	private EventListener momentListener = new MomentChangeListener(this);
	private EventListener locationListener = new LocationEventListener(this);

	/**
	 * Last sizes reported by the system, or the fixed fallback size on old API levels; updateSize
	 * derives pixel sizes from this value again.
	 */
	private WidgetSize widgetOptions;
	/**
	 * Builder that produces the widget's RemoteViews. It is package-visible so the listeners in
	 * this package can forward updates to it.
	 */
	ForecastBuilder renderer;

	/**
	 * Pixel size follows orientation: portrait uses min width with max height, and landscape uses
	 * max width with min height.
	 */
	public ForecastWidgetController(Context context, WidgetItem item) {
		super(context, item, TAG);

		ClickIntentProvider clickIntentProvider = new ClickIntentProvider(this);
		TimedIntentProvider timedIntentProvider = new TimedIntentProvider(this);
		boolean isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int w;
		int h;

		// On API 15 and below without a forced size, a fixed size is used: 640 dp wide on tablets,
		// 320 dp otherwise, and 110 dp high. For example, 320 dp becomes 640 px at density 2.
		if (Build.VERSION.SDK_INT <= 15 && getForcedSize() == null) {
			DisplayMetrics wm = new DisplayMetrics();
			((WindowManager)App.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(wm);
			int myWidth = DisplayUtils.isTablet(this.context) ? 640 : 320;
			widgetOptions = new WidgetSize(myWidth, 110, myWidth, 110);
			w = DensityUtil.dpToPx(this.context, myWidth);
			h = DensityUtil.dpToPx(this.context, 110);
		}
		else {
			WidgetSize options;
			// A forced size is used as-is; otherwise the options bundle from the widget manager is
			// read and corrected by fixWidgetOptions.
			if (getForcedSize() == null) {
				Bundle bundle = getAppWidgetOptions();
				widgetOptions = new WidgetSize(bundle);
				options = fixWidgetOptions(widgetOptions);
			} else {
				options = getForcedSize();
			}
			w = DensityUtil.dpToPx(this.context, isPortrait ? options.minWidth : options.maxWidth);
			h = DensityUtil.dpToPx(this.context, isPortrait ? options.maxHeight : options.minHeight);
			AppLog.debug("init: ForecastWidgetController() isPortrait=" + isPortrait);
		}
		WidgetSettings settings = getWidgetSettings();
		MomentModel model = widgetModel.getMomentModel();
		renderer = new ForecastBuilder(model);
		renderer.setForecastInfo(CellData.create(settings, item));
		renderer.setSize(w, h, isPortrait);
		renderer.setClickIntentProvider(clickIntentProvider);
		renderer.setForecastLocationIntentProvider(timedIntentProvider);
		renderer.setDecorator(this);

		// Every change the builder reports triggers doUpdateRemoteViews, so rebuilt views reach
		// the home screen.
		renderer.onChange.add(new RemoteViewsRefreshListener(this));

		// Show-controls is applied only when settings hold an entry for this widget id; otherwise
		// the builder keeps its own value.
		WidgetItem widget = settings.getWidget(getAppWidgetId());
		if (widget != null) {
			renderer.setShowControls(widget.isShowControls());
		}

		initialized = true;
	}

	public void onReady() {
	}

	/**
	 * Recomputes the pixel size from the last reported options, refreshes the cell data, and
	 * pushes new views only when setSize reports a change and the widget is started.
	 * fixWidgetOptions runs even when a forced size then replaces its result, so its listener
	 * registration still happens.
	 */
	final void updateSize() {
		WidgetSize options = fixWidgetOptions(widgetOptions);
		options = getForcedSize() != null ? getForcedSize() : options;

		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		int w = DensityUtil.dpToPx(context, isPortrait ? options.minWidth : options.maxWidth);
		int h = DensityUtil.dpToPx(context, isPortrait ? options.maxHeight : options.minHeight);
		WidgetItem item = getWidgetSettings().getWidget(getAppWidgetId());
		renderer.setForecastInfo(CellData.create(getWidgetSettings(), item));
		if (renderer.setSize(w, h, isPortrait) && isStarted()) {
			doUpdateRemoteViews();
		}

	}

	@Override
	protected void doUpdateRemoteViews() {
		log(TAG, "doUpdateRemoteViews");
		RemoteViews views = createRemoteViews();
		if (views == null) return;
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(getAppWidgetId(), views);
	}

	/**
	 * Preview widgets are never invalidated through refresh.
	 */
	public void refresh() {
		if (preview) return;
		invalidate();
	}

	/**
	 * Returns a copy of the given size. When the reported min width is not positive or wider than
	 * the shorter display side and the device is in portrait, the min width is derived from the display
	 * width and empty dimensions get defaults.
	 */
	private WidgetSize fixWidgetOptions(WidgetSize options) {
		log(TAG, "checkProblemWidgetSize: %s", options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int reportedMinWidthPx = DensityUtil.dpToPx(context, options.minWidth);
		// Taking the shorter display side lets the check work in either orientation.
		int displayMinWidthPx = Math.min(dm.widthPixels, dm.heightPixels);
		WidgetSize myWidgetOptions;
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Example: at density 2, a reported 400 dp gives 800 px, which exceeds a 720 px short side
		// and marks the size as suspicious.
		boolean isSuspiciousDevice = reportedMinWidthPx > displayMinWidthPx || reportedMinWidthPx <= 0;

		myWidgetOptions = options.clone();
		// Registered on every correction; doStop removes it.
		AppHost.getInstance().addSettingsListener(orientationListener);
		log(TAG, "checkProblemWidgetSize: isSuspiciousDevice=%b, isPortrait=%b", isSuspiciousDevice, isPortrait);
		if (isSuspiciousDevice && isPortrait) {
			int forecastCellWidth = context.getResources().getDimensionPixelSize(R.dimen.forecast_cell_width);
			// Width in dp is the display width minus one forecast cell, divided by density. For
			// example, 1080 px minus a 150 px cell at density 3 gives 310 dp.
			int customMinWidth = (int) ((dm.widthPixels - forecastCellWidth) / dm.density);
			myWidgetOptions.minWidth = customMinWidth;
			if (myWidgetOptions.maxWidth == 0) myWidgetOptions.maxWidth = myWidgetOptions.minWidth;
			// Default height is 124 dp, the sum of the four terms.
			if (myWidgetOptions.minHeight == 0) myWidgetOptions.minHeight = 37 + 34 + 31 + 22;
			if (myWidgetOptions.maxHeight == 0) myWidgetOptions.maxHeight = myWidgetOptions.minHeight;
			log(TAG, "checkProblemWidgetSize.: display:w=%d,h=%d,den=%f, customMinWidth=%d", dm.widthPixels, dm.heightPixels, dm.density, customMinWidth);
		}
		AppLog.debug(TAG + ".checkProblemWidgetSize() widgetOptions: minWidth=" + options.minWidth
				+ ", maxWidth=" + options.maxWidth
				+ ", minHeight=" + options.minHeight
				+ ", maxHeight=" + options.maxHeight
				+ ", display.width=" + dm.widthPixels
				+ ", display.height=" + dm.heightPixels
		);

		// in portrait the reported max height is used as min height
		if (isPortrait) {
			// This reads the original options, so in portrait it replaces any default height set
			// above with the reported max height.
			myWidgetOptions.minHeight = options.maxHeight;
		}
		log(TAG, "checkProblemWidgetSize: using %s", myWidgetOptions);
		return myWidgetOptions;
	}

	@Override
	protected void doStop() {
		Location location = widgetModel.getLocation();
		if (location.onChange.hasListener(locationChangeListener)) {
			location.onChange.remove(locationChangeListener);
		}
		widgetModel.getMomentModel().onChange.remove(momentListener);
		AppHost.getInstance().getSelectedDayProvider().onLocationUpdate.remove(locationListener);
		AppHost.getInstance().removeSettingsListener(orientationListener);
		updateTask.cancel();
		AppHost.getInstance().getAdsManager().onChange.remove(autoUpdateListener);
		renderer.stop();
	}

	@Override
	protected void doStart() {
		Location location = widgetModel.getLocation();
		if (location.getId() == null) throw new IllegalStateException("location.getId() is null");
		LocationWeather weather = location.weather;
		location.onChange.add(locationChangeListener);
		AdsManager ads = AppHost.getInstance().getAdsManager();
		// In test mode the cache load and auto-updater setup are skipped, but the listeners are
		// still attached.
		if (!AppLog.isTestMode) {
			if (Features.weatherCache) {
				AppHost.getInstance().getModel().getLocationManager().updateWeatherFromCache(location.getId(), "forecast");
			}
			ForecastWeather forecast = weather.forecast;
			WeatherUpdater autoUpdater = forecast.getAutoUpdater();
			// The forecast updater runs in the background with long retry intervals. Its on/off
			// state starts from the ads manager and is then kept in sync by AutoUpdateListener.
			autoUpdater.background = true;
			autoUpdater.setServerRetryIntervals(WeatherUpdater.LONG_FORECAST_RETRY_INTERVALS);
			forecast.setAutoUpdate(ads.isWeatherAutoUpdate());
		}
		EventListener listener = autoUpdateListener;
		ads.onChange.add(listener);
		invalidate();
		widgetModel.getMomentModel().onChange.add(momentListener);
		AppHost.getInstance().getSelectedDayProvider().onLocationUpdate.add(locationListener);
		renderer.start();
	}

	/**
	 * The locationId extra is taken from the widget model's location rather than from info. A
	 * dayOfYear of 0 leaves out the time extra; any other value is added as a GMT-formatted time.
	 */
	protected void fillIntentExtras(Intent intent, LocationInfo info, long dayOfYear) {
		String locationId = info.getId();
		locationId = widgetModel.getLocation().getId();
		intent.putExtra("locationId", locationId );
		if (dayOfYear != 0) {
			intent.putExtra("time", TimeUtil.formatGmt(dayOfYear));
		}
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.getWidget().widgetId);
	}

	/**
	 * randomize chooses an activity pending intent or a broadcast to the widget provider. It must
	 * match the randomize value given to createIntent. FLAG_UPDATE_CURRENT replaces the extras of
	 * an existing matching intent with the same request code.
	 */
	PendingIntent createPendingIntent(Intent intent, boolean randomize, int id) {
		if (randomize) {
			return PendingIntent.getActivity(getAppContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return PendingIntent.getBroadcast(getAppContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * When randomize is true, this builds the app launch intent with action "open". When it is
	 * false, it builds an ACTION_APPWIDGET_UPDATE intent to ForecastWidgetProvider that carries id
	 * as extra_item_id.
	 */
	Intent createIntent(boolean randomize, int id) {
		Intent intent;
		if (randomize) {
			intent = OngoingNotificationController.createLaunchIntent(context);
			intent.setAction("open");
		} else {
			intent = new Intent(getAppContext(), ForecastWidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra("extra_item_id", id);
		}
		return intent;
	}

	/**
	 * Adds the widget id, the model's location id, and startMillis formatted as a date.
	 */
	void putTimeExtras(Intent intent, long startMillis) {
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetModel.getWidget().widgetId);
		intent.putExtra("locationId", widgetModel.getLocation().getId());
		intent.putExtra("date", TimeUtil.formatDate(startMillis));
	}

	@Override
	public void onOptionsChanged(Bundle bundle) {
		super.onOptionsChanged(bundle);
		widgetOptions = new WidgetSize(bundle);
		updateSize();
	}

	@Nullable
	@Override
	public RemoteViews createRemoteViews() {
		if (disposed) return null;
		WidgetItem item = widgetModel.getWidget();
		int selectedDayIndex = 0;
		if (interactive) {
			SelectedDayProvider provider = AppHost.getInstance().getSelectedDayProvider();
			if (provider == null) {
				return null;
			}
			selectedDayIndex = provider.getSelectedDay(item.widgetId);
		}
		log(TAG, "createView: id=%d, selectedDay=%d", item.widgetId, selectedDayIndex);
		WidgetSettings settings = getWidgetSettings();
		renderer.setSelectedDay(selectedDayIndex);
		renderer.setForecastInfo(CellData.create(settings, item));
		renderer.setPreview(preview);
		WidgetItem widget = settings.getWidget(getAppWidgetId());
		if (widget != null) {
			renderer.setShowControls(widget.isShowControls());
		}
		return renderer.build();
	}

	@Override
	public void decorateViews(RemoteViews views) {
		setupViews(views);
		if (interactive) {
			setupControls(views);
			PreviewWidget.requestCodeCounter++;
			int configurationIntentId = PreviewWidget.requestCodeCounter;
			Intent configureIntent = createActivityIntent(ForecastWidgetConfigurationActivity.class);
			views.setOnClickPendingIntent(R.id.btn_configuration, PendingIntent.getActivity(context, configurationIntentId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// widgetModel is checked before the log below reads it.
		if (widgetModel == null) return;
		log(TAG, "onReceive: widgetId=%d, intent=%s", widgetModel.getWidget().widgetId, intent);
		// Intents that arrive before the widget is ready are dropped, not queued.
		if (!isReady()) return;
		renderer.forwardIntent(intent);
	}

	@Override
	public void onSizeChanged(WidgetSize widgetSize) {
		super.onSizeChanged(widgetSize);
		updateSize();
	}

	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
		renderer.setPaused(paused);
	}

	/**
	 * Log tag, also used by OrientationListener.
	 */
	static final String TAG = "ForecastWidgetController";
}
