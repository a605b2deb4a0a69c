/*
 * Starting runs as a chain of callbacks. start initialises the server and databases and waits on
 * the locale. LocaleReadyRunnable then calls loadOptions, and OptionsLoadedListener calls
 * onOptionsLoaded. That method reads the model on a new thread in loadModel, and
 * ModelReadyRunnable brings the result back to onModelLoaded on the main thread. onModelLoaded
 * sets ready even after a failed load, so queued work must check isHostModelLoaded or launchError.
 * Once ready, options changes and orientation changes become the notification, wallpaper and
 * settings callbacks.
 */
package yo.host;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.main.landscape.NotificationStyler;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import yo.host.job.JobsController;
import yo.host.prefs.PreferencesHost;
import yo.host.startup.AppConfig;
import yo.host.startup.DeferredTask;
import yo.host.storage.NotificationOptions;
import yo.host.storage.Options;
import yo.host.storage.OptionsLoadTask;
import yo.host.watch.WatchController;
import yo.host.widget.SelectedDayProvider;
import yo.widget.WidgetHost;
import yo.host.worker.CheckShowcaseVersionWorker;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.database.IOExecutor;
import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationRepository;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.YoServer;

/**
 * The process-wide host: created by the Application as Android starts the process, it loads the
 * host model (locale, then the options and what {@link yo.host.startup.OptionsLoader} reads from
 * them) and then runs what was queued with {@link #runWhenReady} and {@link #post}. Every entry
 * the system starts (activities, widget providers, services, jobs) finds it here.
 */
public class AppHost {
	/**
	 * Widgets that follow the screen: told when the orientation or the display settings change.
	 */
	public interface SettingsChangeListener {
		default void onSettingsChanged(boolean isPortrait) {
		}

		default void onOrientationChanged(boolean isPortrait) {
		}
	}

	/**
	 * Every constructor call replaces this, and getInstance and getExecutor need a host built
	 * first; getExecutor fails on a null instance.
	 */
	private static AppHost instance;
	/**
	 * The repository that was last told to observe its place collection. loadModel compares it by
	 * identity.
	 */
	private static LocationRepository observedLocations;

	/**
	 * Handed to the activities: they set up their views once the host is ready.
	 */
	public final HostReadyTranslator uiController;
	private NotificationStyler landscapeManager;
	private final WatchController watchController = new WatchController();
	public FirebaseAnalytics analytics;
	/**
	 * The failure that stopped the start, shown by the first screen that opens.
	 */
	public Exception launchError;
	public final Signal onOngoingNotificationChange = new Signal();
	public final Signal onWallpaperInstalledChange = new Signal();

	private final Context context;
	private final Handler mainHandler;
	private final DeferredTask localeTask = new DeferredTask();
	private final AppConfig model;
	private final RemoteConfig remoteConfig;
	private final AdsManager adsManager;
	private final AppState appState = new AppState();
	/**
	 * Work waiting for ready. onModelLoaded drains it once, and after that runWhenReady never adds
	 * to it.
	 */
	private final List<Runnable> readyQueue = new ArrayList<>();
	private final List<SettingsChangeListener> settingsListeners = new ArrayList<>();
	private OptionsLoadTask optionsLoadTask;
	private JobsController jobsController;
	private WidgetHost widgetHost;
	private PreferencesHost preferences;
	private SelectedDayProvider selectedDayProvider;
	private boolean started;
	private boolean ready;
	/**
	 * This value and wallpaperInstalled are the last values read. onOptionsChanged compares new
	 * reads with them, so the signals fire only on a real change.
	 */
	private boolean ongoingNotificationEnabled;
	private boolean wallpaperInstalled;
	/**
	 * The last orientation constant seen. Only ORIENTATION_LANDSCAPE counts as landscape; any
	 * other value is reported as portrait.
	 */
	private int orientation;

	private final EventListener optionsListener = new OptionsChangeListener(this);

	public AppHost(Context context) {
		// Each new host replaces the static instance before its other fields are built.
		instance = this;
		this.context = context;
		mainHandler = new Handler(Looper.getMainLooper());
		uiController = new HostReadyTranslator(this);
		// Taken from App, so the App instance must exist before the host is built.
		analytics = App.getInstance().analytics;
		remoteConfig = new RemoteConfig();
		adsManager = new AdsManager(remoteConfig);
		model = new AppConfig(context);
		// Stored at construction so that onConfigurationChanged reports only later changes.
		orientation = context.getResources().getConfiguration().orientation;
	}

	public static AppHost getInstance() {
		return instance;
	}

	/**
	 * Runs host work on the main thread, where its callers (the workers) expect it.
	 */
	public static Handler getExecutor() {
		return instance.mainHandler;
	}

	/**
	 * Starts loading the host model: the locale first, then the options file, then the model is
	 * read from the options on a thread of its own and finished on the main thread.
	 */
	public void start() {
		// start may be called many times, but only the first call begins loading.
		if (started) return;
		started = true;
		AppLog.debug("AppHost.start()");
		YoServer.init();
		IOExecutor.init();
		// Skipped when an options database already exists in the process.
		if (OptionsDatabase.geti() == null) OptionsDatabase.init();
		LocationDatabaseHolder.init();
		// The chain continues in LocaleReadyRunnable once the locale has loaded.
		localeTask.runWhenLoaded(new LocaleReadyRunnable(this));
	}

	final void loadOptions() {
		// Each call makes a new task, and onOptionsLoaded drops it.
		optionsLoadTask = new OptionsLoadTask();
		optionsLoadTask.onFinishSignal.add(new OptionsLoadedListener(this));
		optionsLoadTask.start();
	}

	final void onOptionsLoaded() {
		optionsLoadTask = null;
		// The model read runs on its own thread, not the main thread.
		new Thread(new ModelLoadRunnable(this), "AppHost model load").start();
	}

	/**
	 * Runs on the model load thread: reads the host model from the loaded options.
	 */
	final void loadModel() {
		// The repository reads the stored places and may purge unused ones on this thread. It
		// watches the place collection, so that edits of every place are saved, once: the
		// repository is the process's, a host may be made again in the same process.
		LocationRepository locations = YoRepository.geti().getLocationRepository();
		// Protection is off only for the read. finally turns it back on, also after a failure.
		locations.setMainThreadProtectionEnabled(false);
		try {
			if (observedLocations != locations) {
				locations.observeLocationInfoCollection();
				observedLocations = locations;
			}
			locations.readFromDatabase();
			model.getOptionsLoader().load();
		} catch (RuntimeException e) {
			launchError = e;
			AppLog.error("AppHost, model load failed: " + e);
		} finally {
			locations.setMainThreadProtectionEnabled(true);
		}
		// Posted also after a caught failure, so the main thread still reaches onModelLoaded and
		// ready.
		mainHandler.post(new ModelReadyRunnable(this));
	}

	/**
	 * Main thread, once the model is read: options become writable, the model starts listening,
	 * the host's parts start and the queue runs.
	 */
	final void onModelLoaded() {
		// On failure the options stay read-only and no listener or part starts. Only ready is set
		// and the queue drained.
		if (launchError == null) {
			Options.getLoadedInstance().allowModifications();
			model.onLoaded();
			ongoingNotificationEnabled = NotificationOptions.isEnabled();
			wallpaperInstalled = readWallpaperInstalled();
			Options.getLoadedInstance().onChange.add(optionsListener);
			getJobsController().startListening();
		}
		// ready is set before the widget host and the queue run. A runWhenReady call made from
		// them on the main thread therefore runs at once instead of being queued.
		ready = true;
		AppLog.debug("AppHost ready");
		if (launchError == null) {
			// The widgets' controllers come back before queued widget work runs.
			getWidgetHost().onHostReady();
			CheckShowcaseVersionWorker.enqueue();
			watchController.start();
		}
		// The queue is copied and cleared first. ready is already true, so work added meanwhile
		// runs directly rather than landing in this list.
		List<Runnable> queue = new ArrayList<>(readyQueue);
		readyQueue.clear();
		for (Runnable r : queue) {
			r.run();
		}
	}

	/**
	 * Re-reads the switches that jobs follow and tells their listeners about a change.
	 */
	final void onOptionsChanged() {
		// Each switch is compared with its last value. For example, the notification switch going
		// from false to true fires onOngoingNotificationChange once, and a further options change
		// with no difference fires nothing.
		boolean notification = NotificationOptions.isEnabled();
		if (notification != ongoingNotificationEnabled) {
			ongoingNotificationEnabled = notification;
			onOngoingNotificationChange.dispatch(null);
		}
		boolean wallpaper = readWallpaperInstalled();
		if (wallpaper != wallpaperInstalled) {
			wallpaperInstalled = wallpaper;
			onWallpaperInstalledChange.dispatch(null);
		}
		// Settings listeners hear every options change, whether or not anything differed, together
		// with the current orientation.
		boolean portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Iterates a copy, so a listener may add or remove listeners while being told.
		for (SettingsChangeListener l : new ArrayList<>(settingsListeners)) {
			l.onSettingsChanged(portrait);
		}
	}

	/**
	 * Called by the Application on a configuration change.
	 */
	public void onConfigurationChanged(Configuration config) {
		// Only an orientation change is passed on. Other configuration changes return here.
		if (config.orientation == orientation) return;
		orientation = config.orientation;
		boolean portrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
		for (SettingsChangeListener l : new ArrayList<>(settingsListeners)) {
			l.onOrientationChanged(portrait);
		}
	}

	private boolean readWallpaperInstalled() {
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		// Counts as installed only when the running live wallpaper comes from this package. A
		// static wallpaper gives null info and so counts as not installed.
		return info != null && context.getPackageName().equals(info.getPackageName());
	}

	/**
	 * Runs the runnable now when the host is ready (on the main thread), otherwise once it is.
	 */
	public void runWhenReady(Runnable runnable) {
		// There are three cases. Ready on the main thread runs now; ready on another thread posts
		// to the main thread; not ready queues for onModelLoaded.
		if (ready && Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		if (ready) {
			mainHandler.post(runnable);
			return;
		}
		readyQueue.add(runnable);
	}

	/**
	 * Queues the runnable on the main thread; it runs once the host is ready.
	 */
	public void post(Runnable runnable) {
		mainHandler.post(new ReadyRunnable(this, runnable));
	}

	/**
	 * Runs the runnable on the main thread after the executor's pending work (a job's saves) is
	 * done.
	 */
	public void runWhenWorkFinished(Runnable runnable) {
		// Uses the same main handler as post but has no ready check. The order after earlier posts
		// comes from the handler's queue.
		getExecutor().post(runnable);
	}

	public boolean isHostModelLoaded() {
		// False after a failed start, even though ready is then true.
		return ready && launchError == null;
	}

	public Context getContext() {
		return context;
	}

	public AppConfig getModel() {
		return model;
	}

	public RemoteConfig getRemoteConfig() {
		return remoteConfig;
	}

	public AdsManager getAdsManager() {
		return adsManager;
	}

	public AppState getAppState() {
		return appState;
	}

	public JobsController getJobsController() {
		// Created on first use, for example by onModelLoaded or loadLocationInfo, and kept for
		// later calls.
		if (jobsController == null) {
			jobsController = new JobsController();
		}
		return jobsController;
	}

	public WidgetHost getWidgetHost() {
		if (widgetHost == null) {
			widgetHost = new WidgetHost(context);
		}
		return widgetHost;
	}

	/**
	 * The landscape manager of the main screen that is open, or null.
	 */
	public NotificationStyler getLandscapeManager() {
		return landscapeManager;
	}

	public void setLandscapeManager(NotificationStyler manager) {
		landscapeManager = manager;
	}

	public PreferencesHost getPreferences() {
		if (preferences == null) {
			preferences = new PreferencesHost();
		}
		return preferences;
	}

	public SelectedDayProvider getSelectedDayProvider() {
		if (selectedDayProvider == null) {
			selectedDayProvider = new SelectedDayProvider();
		}
		return selectedDayProvider;
	}

	/**
	 * Downloads the info of the location with the given id; clientName tells who asked.
	 */
	public void loadLocationInfo(String locationId, String clientName) {
		getJobsController().scheduleLocationInfoDownload(locationId, clientName);
	}

	public boolean isOngoingNotificationEnabled() {
		return ongoingNotificationEnabled;
	}

	public boolean isWallpaperInstalled() {
		return wallpaperInstalled;
	}

	/**
	 * Listeners stay until removed. Adding one twice makes it hear each change twice, and one
	 * remove takes away only one of the entries.
	 */
	public void addSettingsListener(SettingsChangeListener listener) {
		settingsListeners.add(listener);
	}

	public void removeSettingsListener(SettingsChangeListener listener) {
		settingsListeners.remove(listener);
	}
}
