/*
 * Drives one home-screen widget from start to publish. start subscribes to the location's changes
 * and to the preferences, then runs the doStart hook chain, which ends in invalidate. invalidate
 * posts a single UpdateTask on the main looper, and that task runs update. update reloads the
 * model if the stored item now names another location, walks the view-building hooks and hands the
 * result to AppWidgetManager unless in preview. handleRefresh starts two weather load tasks and
 * posts a ReloadTask, and setReloading feeds the dimmed refresh button. The started and disposed
 * flags gate every entry point, and all posted work runs on the main looper.
 */
package yo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import app.notify.OngoingNotificationController;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.remote.WidgetViewUtils;

/**
 * Base of every home-screen widget controller: holds the widget's model (its own location and
 * moment), its settings and options, and draws it through the RemoteViews its subclass builds.
 * The subclasses override the hooks of their own kind; each hook falls through to the next one, so
 * every kind's hook is called once:
 * start: doStart, onStart, ensureListeners; stop: doStop, onStop, releaseResources;
 * draw: doUpdateRemoteViews, updateWidget; views: createRemoteViews, createView, buildRemoteViews;
 * intents: handleIntent, onIntentReceived, onReceive; options: applyOptions, onOptionsChanged,
 * onBundleChanged, onCreate.
 */
public abstract class PreviewWidget implements AppHost.SettingsChangeListener {
	/**
	 * Shared source of pending intent request codes, so intents of different widgets stay apart.
	 */
	public static int requestCodeCounter = 1000;

	public final Context context;
	/**
	 * reload replaces this model with a new one instead of changing it, so listeners added at
	 * start belong to the old model until stop removes them.
	 */
	public WidgetModel widgetModel;
	/**
	 * The item currently drawn; reload swaps in the one found in the settings, and
	 * createActivityIntent reads its locationId.
	 */
	public WidgetItem currentWidget;
	public final int providerId;
	public final String logTag;

	/**
	 * Fires "change" after each redraw, for the configuration screen's preview.
	 */
	public final Signal dispatcher = new Signal();

	protected boolean initialized;
	protected boolean interactive = true;
	/**
	 * Always the opposite of interactive once setInteractive runs; a preview is never published to
	 * AppWidgetManager.
	 */
	public boolean preview;
	protected boolean disposed;
	public boolean paused;
	protected boolean dimmed;
	protected final UpdateTask updateTask = new UpdateTask();

	/**
	 * Current-weather and forecast loads started by handleRefresh; while either is non-null,
	 * another refresh is ignored.
	 */
	WeatherLoadTask firstTask;
	WeatherLoadTask secondTask;
	final EventListener firstListener = new FirstFinishListener(this);
	final EventListener secondListener = new SecondFinishListener(this);
	private final EventListener autoUpdateListener = new AutoUpdateListener(this);
	private final EventListener locationSwitchListener = new LocationSwitchListener(this);

	private final int widgetId;
	/**
	 * Null means the app's shared widget settings; setSettings gives a preview its own copy.
	 */
	private WidgetSettings settings;
	private WidgetSize forcedSize;
	private boolean started;
	/**
	 * When false, start does not subscribe to preference changes; setAutoUpdate also switches the
	 * weather objects' own auto-update.
	 */
	private boolean autoUpdate = true;
	/**
	 * Read by prepareUpdate to dim the refresh button; setReloading changes it and asks for a
	 * redraw in the same call.
	 */
	private boolean reloading;
	/**
	 * Main-looper handler shared by UpdateTask and the ReloadTask that handleRefresh posts.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PreviewWidget(Context context, WidgetItem item, String logTag) {
		this.context = context;
		this.logTag = logTag;
		widgetId = item.widgetId;
		providerId = item.providerId;
		currentWidget = item;
		// The model and currentWidget come from the same item, so they agree on the location until
		// reload.
		widgetModel = new WidgetModel(item);
	}

	// ---- life cycle

	/**
	 * The current weather follows the auto-update preference (unless turned off for a preview) and
	 * is taken from the cache when the widget's location switches.
	 */
	public void start() {
		// A second start while running does nothing, and a disposed controller never starts again.
		if (started || disposed) return;
		started = true;
		log(logTag, "start: id=%d", widgetId);
		// stop removes this listener, and reload stops before disposing the model, so it never
		// stays on a dropped location.
		widgetModel.getLocation().onChange.add(locationSwitchListener);
		if (autoUpdate) {
			AppHost.getInstance().getPreferences().onChange.add(autoUpdateListener);
			// Called once with a null event so the current preference takes effect now rather than
			// at the next preference change.
			autoUpdateListener.onEvent(null);
		}
		// Through onStart and ensureListeners this ends in invalidate, so the first draw is
		// posted, not done inside start.
		doStart();
	}

	public void stop() {
		if (!started) return;
		started = false;
		// A pending redraw is removed from the handler, so nothing runs for this controller after
		// it stops.
		updateTask.cancel();
		widgetModel.getLocation().onChange.remove(locationSwitchListener);
		AppHost.getInstance().getPreferences().onChange.remove(autoUpdateListener);
		doStop();
	}

	public void dispose() {
		// stop runs while disposed is still false, so the doStop hooks see a live controller;
		// afterwards start, update and invalidate all return early.
		stop();
		disposed = true;
		widgetModel.dispose();
	}

	protected void doStart() {
		onStart();
	}

	protected void onStart() {
		ensureListeners();
	}

	protected void ensureListeners() {
		invalidate();
	}

	protected void doStop() {
		onStop();
	}

	protected void onStop() {
		releaseResources();
	}

	protected void releaseResources() {
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isActive() {
		return started && !paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		// Only recorded: isActive reads it, and nothing here redraws or stops.
		this.paused = paused;
	}

	/**
	 * Ready once the location info of the widget's location is known.
	 */
	public boolean isReady() {
		return !disposed && widgetModel.getLocation().getInfo() != null;
	}

	/**
	 * A controller that is not running yet must be started before it can draw.
	 */
	public boolean isUpdateRequired() {
		return !started;
	}

	// ---- drawing

	/**
	 * Draws now, starting the controller first if needed.
	 */
	public void forceUpdate() {
		// Unlike update, this starts a stopped controller; start only posts its draw, so the
		// update below still draws at once.
		if (!started) {
			start();
		}
		update();
	}

	/**
	 * Draws now if running, at the place stored for the widget (reloaded when it was changed).
	 */
	public void update() {
		if (!started || disposed) return;
		WidgetItem item = getWidgetSettings().getWidget(widgetId);
		// If the settings now hold location "b" for this widget while the model shows "a", reload
		// builds a model for "b" before drawing; a widget missing from the settings (null item)
		// keeps its model.
		if (item != null && !item.locationId.equals(widgetModel.getLocation().getId())) reload();
		// The draw happens now, so a posted redraw would only repeat it.
		updateTask.cancel();
		doUpdateRemoteViews();
		// Fires even when updateWidget published nothing, as in preview or when no views were
		// built.
		dispatcher.dispatch(null);
	}

	public void refresh() {
		update();
	}

	/**
	 * Draws on the next main loop pass; several changes in a row give one redraw.
	 */
	public void invalidate() {
		if (!started || disposed) return;
		// schedule ignores calls while a post is pending, so three changes before the next main
		// loop pass give one update.
		updateTask.schedule();
	}

	protected void doUpdateRemoteViews() {
		updateWidget();
	}

	/**
	 * Publishes the widget's views; a preview is only shown by its configuration screen.
	 */
	protected void updateWidget() {
		RemoteViews views = getRemoteViews();
		// Null views (the base buildRemoteViews) and previews both stop here, so AppWidgetManager
		// is only called with real views of a live widget.
		if (views == null || preview) return;
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
	}

	@Nullable
	public RemoteViews getRemoteViews() {
		return createRemoteViews();
	}

	@Nullable
	protected RemoteViews createRemoteViews() {
		return createView();
	}

	@Nullable
	protected RemoteViews createView() {
		return buildRemoteViews();
	}

	@Nullable
	protected RemoteViews buildRemoteViews() {
		// Drawing subclasses override this; the base result of null makes updateWidget publish
		// nothing.
		return null;
	}

	/**
	 * Last touches of a finished view: the refresh and configuration buttons.
	 */
	protected void finishView(RemoteViews views) {
		setupControls(views);
	}

	/**
	 * Last step before the views are published: the refresh button is dimmed while reloading.
	 */
	protected void prepareUpdate(RemoteViews views) {
		// 128 is half of the full opacity 255.
		WidgetViewUtils.setAlpha(views, R.id.btn_refresh, reloading ? 128 : 255);
	}

	/**
	 * Background and the location's name, for builders that leave them out.
	 */
	protected void setupViews(RemoteViews views) {
		applyBackground(views, R.id.widget_background);
		LocationInfo info = widgetModel.getLocation().getInfo();
		// The name is set only once the location info is known, the same test isReady makes.
		if (info != null) setText(views, R.id.location_name, info.formatTitle());
	}

	protected void setupControls(RemoteViews views) {
		WidgetViewUtils.setVisible(views, R.id.buttons_container, currentWidget.isShowControls());
		views.setOnClickPendingIntent(R.id.btn_refresh, createRefreshPendingIntent());
		prepareUpdate(views);
	}

	/**
	 * Background colour and opacity from the settings.
	 */
	protected void applyBackground(RemoteViews views, int id) {
		WidgetSettings settings = getWidgetSettings();
		// The setting is scaled to 0..255 and rounded; for 0.5 this gives Math.round(127.5) = 128.
		int alpha = Math.round(255 * settings.getBackgroundAlpha());
		// OR-ing in 0xff000000 makes the colour itself opaque (0x336699 becomes 0xff336699), so
		// opacity comes only from the alpha call below.
		WidgetViewUtils.setColorFilter(views, id, settings.backgroundColor | 0xff000000);
		WidgetViewUtils.setAlpha(views, id, alpha);
	}

	protected void applyTextColor(RemoteViews views, int id) {
		// Text is always drawn opaque; the settings' alpha only applies to the background.
		views.setTextColor(id, getWidgetSettings().textColor | 0xff000000);
	}

	/**
	 * Text colour of the settings.
	 */
	protected void applyFont(RemoteViews views, int id) {
		applyTextColor(views, id);
	}

	/**
	 * The weather icon in the icon set of the settings.
	 */
	protected void applyStyle(RemoteViews views, int iconId) {
		updateWeatherIcon(views, iconId);
	}

	protected void updateWeatherIcon(RemoteViews views, int iconId) {
		MomentModel model = widgetModel.getMomentModel();
		MomentWeather weather = model.weather;
		WeatherIconPicker picker = widgetModel.getIconPicker();
		String iconSet = getWidgetSettings().getIconSet();
		// The resource index is the icon set's base plus the picker's offset for the weather by
		// day or night.
		int icon = WidgetIconHelper.getIconForStyle(iconSet) + picker.pickForDayTime(weather, model.isNight());
		WidgetIconHelper.applyIconStyle(views, iconId, iconSet, icon);
	}

	protected void setText(RemoteViews views, int id, String text) {
		views.setTextViewText(id, text);
		applyTextColor(views, id);
	}

	// ---- intents

	/**
	 * Intent of the app's main screen at this widget's location.
	 */
	public static PendingIntent createPreviewIntent(Context context, int widgetId, String locationId, int requestCode) {
		Intent intent = OngoingNotificationController.createLaunchIntent(context);
		intent.setAction("open");
		intent.putExtra("locationId", locationId);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The request code is requestCode * 100000 + widgetId: for widget 42 the click intent (1)
		// gets 100042, the alarm intent 200042 and the refresh intent 300042. This keeps each
		// widget's intents apart while widget ids stay below 100000. FLAG_UPDATE_CURRENT lets a
		// later intent with the same code replace the extras.
		return PendingIntent.getActivity(context, requestCode * 100000 + widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public PendingIntent createClickIntent() {
		return createPreviewIntent(context, widgetId, widgetModel.getLocation().getId(), 1);
	}

	public PendingIntent createClickPendingIntent() {
		return createClickIntent();
	}

	/**
	 * The system's alarm list.
	 */
	public PendingIntent createAlarmPendingIntent() {
		Intent intent = new Intent("android.intent.action.SHOW_ALARMS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Code 2 in the same scheme as createPreviewIntent.
		return PendingIntent.getActivity(context, 2 * 100000 + widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent createRefreshPendingIntent() {
		Intent intent = new Intent("yo.widget.ACTION_REFRESH");
		// Restricts the refresh broadcast to this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("extra_widget_id", widgetId);
		return PendingIntent.getBroadcast(context, 3 * 100000 + widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens the given configuration activity for this widget.
	 */
	public Intent createActivityIntent(Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Uses the stored item's locationId, while createClickIntent uses the id of the model's
		// location.
		intent.putExtra("locationId", currentWidget.locationId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public void handleIntent(Intent intent) {
		onIntentReceived(intent);
	}

	protected void onIntentReceived(Intent intent) {
		onReceive(intent);
	}

	protected void onReceive(Intent intent) {
	}

	/**
	 * The refresh button: loads current weather and forecast again.
	 */
	public void handleRefresh() {
		// Both tasks are created together, so one still pending blocks a new refresh.
		if (firstTask != null || secondTask != null) return;
		LocationWeather weather = widgetModel.getLocation().weather;
		firstTask = new WeatherLoadTask(weather.current.createRequest());
		// Each listener is added before its task starts, so a task that finishes at once is still
		// heard.
		firstTask.onFinishSignal.add(firstListener);
		secondTask = new WeatherLoadTask(weather.forecast.createRequest());
		secondTask.onFinishSignal.add(secondListener);
		// Posted to the main looper, so it runs on a later pass, after both tasks below have
		// started.
		handler.post(new ReloadTask(this));
		firstTask.start();
		secondTask.start();
	}

	/**
	 * The widget was given another location.
	 */
	protected void onLocationChanged() {
		reload();
	}

	public static void setReloading(PreviewWidget widget, boolean value) {
		widget.reloading = value;
		// A static setter that takes the widget to change; the redraw is posted, so it respects
		// the started and disposed checks.
		widget.invalidate();
	}

	/**
	 * Takes the widget's item from the settings again, so a changed location is shown.
	 */
	public void reload() {
		WidgetItem item = getWidgetSettings().getWidget(widgetId);
		// A widget no longer in the settings keeps its current model and keeps running.
		if (item == null) return;
		boolean wasStarted = started;
		// Stopping first removes the listeners from the old model's location before that model is
		// disposed.
		stop();
		widgetModel.dispose();
		currentWidget = item;
		widgetModel = new WidgetModel(item);
		// Only a running controller is started again, which subscribes to the new location and
		// posts a draw.
		if (wasStarted) start();
	}

	// ---- options and settings

	public void applyOptions(Bundle options) {
		// The options hooks end in onCreate, which only asks for a redraw.
		onOptionsChanged(options);
	}

	protected void onOptionsChanged(Bundle options) {
		onBundleChanged(options);
	}

	protected void onBundleChanged(Bundle options) {
		onCreate(options);
	}

	protected void onCreate(Bundle options) {
		invalidate();
	}

	/**
	 * Size the widget is shown at instead of its options, for a preview.
	 */
	public void setWidgetSize(WidgetSize size) {
		// Stored for getForcedSize and passed to the onSizeChanged hook; nothing is redrawn here.
		forcedSize = size;
		onSizeChanged(size);
	}

	protected void onSizeChanged(WidgetSize size) {
	}

	@Nullable
	public WidgetSize getForcedSize() {
		return forcedSize;
	}

	public Bundle getAppWidgetOptions() {
		return AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);
	}

	/**
	 * The settings this widget is drawn with: the app's, or an edited copy for a preview.
	 */
	public WidgetSettings getWidgetSettings() {
		return settings != null ? settings : AppHost.getInstance().getModel().getWidgetSettings();
	}

	public void setSettings(WidgetSettings settings) {
		this.settings = settings;
	}

	public void setAutoUpdate(boolean value) {
		// The flag only affects subscription at the next start; the current model's weather
		// objects are switched at once.
		autoUpdate = value;
		LocationWeather weather = widgetModel.getLocation().weather;
		weather.current.setAutoUpdate(value);
		weather.forecast.setAutoUpdate(value);
	}

	public void setInteractive(boolean value) {
		interactive = value;
		preview = !value;
	}

	@Override
	public void onSettingsChanged(boolean isPortrait) {
		// The orientation argument is not used here; any settings change leads to one posted
		// redraw.
		invalidate();
	}

	// ---- accessors

	public int getAppWidgetId() {
		return widgetId;
	}

	public Context getContext() {
		return context;
	}

	public Context getAppContext() {
		return context.getApplicationContext();
	}

	public WidgetModel getData() {
		return widgetModel;
	}

	/**
	 * Request code of this widget's intents.
	 */
	public int getRequestCode() {
		// The widget id itself, the same number added to each intent's request code.
		return widgetId;
	}

	public void log(String tag, String format, Object... args) {
		// String.format runs only when debug logging is on, so disabled logging skips the
		// formatting.
		if (AppLog.debugEnabled) AppLog.debug(tag + ": " + String.format(format, args));
	}

	/**
	 * Redraw waiting for the next main loop pass.
	 */
	protected class UpdateTask implements Runnable {
		/**
		 * True from the post until run or cancel, which keeps at most one post pending.
		 */
		private boolean scheduled;

		void schedule() {
			if (scheduled) return;
			scheduled = true;
			handler.post(this);
		}

		public void cancel() {
			scheduled = false;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			// Cleared before update, so an invalidate made during the draw schedules a new pass
			// instead of being lost.
			scheduled = false;
			update();
		}
	}
}
