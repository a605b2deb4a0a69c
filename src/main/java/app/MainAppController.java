/*
 * Drives the start and lifetime of a screen that shows a landscape for a chosen location, with
 * weather, ads and debug tools around it. startPreload builds one composite preload task, and
 * gates join it as events arrive: init, host ready, surface created, start location chosen, UI
 * atlas, textures and the startup landscape, plus optional location detection and a post-splash
 * interstitial. afterPreload disposes that finished task, builds the stage, and finishLocationInit
 * hands further location changes to resolveCurrentLocationAndLandscape. Work crosses between the
 * main thread and the GL thread as small task objects posted to each thread's controller. The
 * disposing and preloading flags guard most entry points, and dispose cancels tasks and releases
 * resources in a fixed order.
 */
package app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;

import app2.ThreadSession;
import app2.landscape.builtin.catalog.NativeLandscapes;
import app.debug.DebugPanelController;
import app.debug.DebugScreenHolder;
import app.debug.TimeDebugController;
import app.main.landscape.NotificationStyler;
import app.main.model.LocationHolder;
import app.main.settings.SettingsController;
import app.main.stage.AppStageController;
import app.main.view.LandscapeView;
import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import engine.core.gl.texture.AtlasLoadTask;
import app.runtime.ui.texture.TextureAtlas;
import app.ui.control.Skin;
import app.ui.control.UiManager;
import app.display.SceneRenderer;
import app.display.TexturedSprite;
import app.audio.SoundManager;
import app.task.composite.CallbackTask;
import app.task.composite.CompositeTask;
import app.task.composite.Task2;
import app.thread.AbstractThreadController;
import app.thread.ThreadController;
import app.thread.GlSurfaceViewThreadController;
import app.thread.ThreadRegistry;
import engine.core.util.BoolFormat;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.activity.LaunchParams;
import yo.activity.PostSplashInterstitial;
import yo.activity.StartupTask;
import yo.activity.StubController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.app.view.ads.InterstitialOwner;
import yo.host.AppHost;
import yo.host.RemoteConfig;
import yo.host.UiPreloadTask;
import yo.host.content.ContentController;
import yo.host.content.LocationSelectTask;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.host.location.LocationRequestTask;
import yo.host.startup.AppConfig;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;
import yo.host.storage.PsiDisplayPrefs;
import yo.host.storage.SettingsPrefs;
import yo.host.controller.WeatherTheme;
import yo.host.controller.YoStageController;
import yo.lib.model.location.IpLocationInfo;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.YoStageLandscapeSelectTask;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeLoadTask;
import yo.lib.yogl.stage.landscape.LandscapeLoadTaskFactory;
import yo.lib.yogl.ui.screen.wait.ProgressWaitPage;
import yo.lib.yogl.ui.screen.wait.WaitScreen;

/**
 * Abstract owner of one app screen. Subclasses supply onDisposeContent, onStatusChanged,
 * onPresentation and onHostChanged, and may override onCreateViews to add views before the preload
 * starts.
 */
@SuppressLint("RtlHardcoded")
public abstract class MainAppController {
	/**
	 * Gates the debug log lines written by onStart, onStop, pause and resume; mistaken duplicate
	 * calls are logged as errors whatever this flag holds.
	 */
	public static boolean debugLogging;
	/**
	 * When true, reloadWeather also runs a WeatherReloadTask, but only on the first reload,
	 * because weatherRunnable stays set afterwards.
	 */
	public static boolean testMode;
	final String name;
	protected Context context;
	protected Fragment fragment;
	/**
	 * Taken from the landscape view's thread controller in onSurfaceCreated and cleared at the end
	 * of dispose. checkGlThread compares the current thread against it, and posts to it are
	 * skipped in some places while it is null.
	 */
	public GlSurfaceViewThreadController glThread;
	LocationHolder locationHolder;
	DebugScreenHolder stageHolder;
	/**
	 * Root of startup, created in startPreload and set to null by afterPreload or dispose. Every
	 * gate, detection task and interstitial task is added to this composite.
	 */
	CompositeTask preloadTask;
	/**
	 * Group created in onSurfaceCreated holding startupTask, the unfinished UI preload and the
	 * stage textures requested in onLocationKnown; the whole group is itself added to preloadTask.
	 */
	CompositeTask locationTasks;
	/**
	 * Set only when createUiPreloadTask queues the tutorial atlas; dispose disposes its atlas if
	 * one was loaded.
	 */
	public AtlasLoadTask tutorialTask;
	StartupTask splashTask;
	protected PostSplashInterstitial interstitialTask;
	private UiPreloadTask uiPreloadTask;
	/**
	 * CallbackTask fields act as gates: each is started at once and then held open until its
	 * done() is called. startupTask is released in onLocationKnown; landscapeTask is replaced on
	 * every setStartLocation call; locationPermissionTask exists only on API 23 and above.
	 */
	CallbackTask initTask;
	CallbackTask landscapeTask;
	CallbackTask locationPermissionTask;
	CallbackTask startupTask;
	ThreadSession libraryHolder;
	/**
	 * Gate started in onHostReady and released in onSurfaceCreated, so the preload cannot finish
	 * before the GL surface exists.
	 */
	Task2 surfaceCreatedTask;
	/**
	 * Start location id chosen by setStartLocation; loadStartupLandscape uses it to find the
	 * landscape, and the wait screen's progress page shows it.
	 */
	String locationId;
	LocationSelectTask locationSelectTask;
	/**
	 * Created and started in the constructor; stopped while location permission is asked and on
	 * onStop, restarted by onStart and onFirstLocationKnown, and set to null by finishLocationInit
	 * or dispose.
	 */
	Timer locationTimer;
	NotificationStyler landscapeManager;
    YoStageController stageController;
	LandscapeImportTask landscapeImportTask;
	TimeDebugController renderHolder;
	DebugPanelController debugPanel;
	private ViewGroup container;
	private long startTime;

	/**
	 * Listener objects are built once per controller and kept in fields, so the exact instance
	 * that was added to a signal or timer can later be removed again in dispose.
	 */
	private Task2.TaskFinishListener splashFinishCallback = new SplashFinishListener(this);

	private Task2.TaskFinishListener preloadFinishCallback = new PreloadFinishListener(this);

	EventListener surfaceCallback = new SurfaceCreatedListener(this);

	private EventListener locationDownloadCallback = new LocationDownloadListener(this);

	EventListener geoLocationCallback = new GeoLocationListener(this);

	EventListener ipLocationCallback = new IpLocationListener(this);

	private Runnable afterInterstitialRunnable = new AfterInterstitialRunnable(this);

	private Task2.TaskFinishListener uiPreloadCallback = new UiPreloadFinishListener(this);

	/**
	 * Created in startPreload with landscapeTimerCallback. startContent stops it,
	 * restartLandscapeTimer resets its countdown, and dispose removes the listener before dropping
	 * the timer.
	 */
	private Timer landscapeTimer;
	/**
	 * Reports a start that has not finished within LAUNCH_TIMEOUT_MS.
	 */
	Timer launchTimer;
	/**
	 * 60000 ms, that is 60 seconds, for the launch watchdog.
	 */
	static final long LAUNCH_TIMEOUT_MS = 60000L;
	/**
	 * Built and handled like landscapeTimer but with uiTimerCallback.
	 */
	private Timer uiTimer;

	private EventListener locationChangedCallback = new LocationDeltaListener(this);
	/**
	 * Stays null until the first testMode reload; once it is set, later reloads skip the test
	 * runnable.
	 */
	private Runnable weatherRunnable;

	WaitScreen.FinishCallback waitScreenFinishCallback = new WaitFinishCallback(this);

	/**
	 * Added to the license manager in afterPreload and removed in dispose; keeping the same
	 * instance is what lets the removal match.
	 */
	private EventListener licenseChangedCallback = new LicenseChangeListener(this);

	/**
	 * Finish callback given to every LocationSelectTask that atomicSelectLocation creates.
	 */
	private Task2.TaskFinishListener landscapeCallback = new LocationSelectFinishListener(this);
	/**
	 * Registered on Options in runStartupChecks. dispose removes it only if it is present, since
	 * runStartupChecks may never have run.
	 */
	private EventListener settingsChangedCallback = new OptionsChangeListener(this);

	/**
	 * Registered on contentController.onStateChange in runStartupChecks and removed in dispose.
	 */
	private EventListener settingsCallback = new ReloadEventListener(this);
	private SoundManager soundManager;

	/**
	 * Set by loadLandscape, and afterPreload reads its landscape and then clears it.
	 * selectLandscape and atomicSelectLocation treat a non-null value as stale: they record a
	 * crash with the stack where the task was built, then cancel it.
	 */
	private LandscapeLoadTask landscapeLoadTask;
	/**
	 * The landscape switch in progress. selectLandscape returns it again for the same id and
	 * cancels it for a different one.
	 */
	YoStageLandscapeSelectTask landscapeSelectTask;

    /**
     * Event signals for listeners outside this class; every dispatch in this class passes null as
     * the argument.
     */
    public Signal onCreateSignal = new Signal();
    public Signal onHostReadySignal = new Signal();
    public Signal onDisposeSignal = new Signal();
    public Signal onSettingsSignal = new Signal();
    public Signal onStartSignal = new Signal();
    public Signal onStopSignal = new Signal();
    public Signal onResumeSignal = new Signal();
    public Signal onPauseSignal = new Signal();
    public Signal onNativeUiOpenSignal = new Signal();
    public Signal onNativeUiClosedSignal = new Signal();
    public Signal onOpenSignal = new Signal();
    public Signal onInteractionSignal = new Signal();
	/**
	 * Launch options read here: locationId and landscapeUri choose what to show first, localDay
	 * and localTime, when non-zero, override the moment, and allowInterstitial gates the
	 * post-splash ad.
	 */
	public @NonNull LaunchParams launchParams = new LaunchParams();
	/**
	 * Launch mode 1 allows interstitials, mode 2 switches a saved selection to the home location
	 * in onHostReady, and mode 3 lets location detection fall back to IP lookup.
	 */
	private int launchMode = 1;
	/**
	 * Set only by dispose and never cleared; callbacks that arrive late check it and return early.
	 */
	boolean disposing = false;
	/**
	 * True from onViewCreated until afterPreload runs. While it is set, onStart and onStop leave
	 * content alone, and landscape or location selection throws IllegalStateException.
	 */
	private boolean preloading = false;
	private ContentController contentController;
	/**
	 * flag indicating that onLocationKnown() is called
	 */
	private boolean locationKnown = false;
	/**
	 * if the activity is not started this flag is true.
	 */
	protected boolean stopped = true;

	/**
	 * true while the activity is paused
	 */
	protected boolean paused = true;

	/**
	 * number of native UI pages that covers the activity
	 */
	protected int nativeUiCounter = 0;

	public Signal onUpdateSignal = new Signal();
	public Signal onLocationSignal = new Signal();

	/**
	 * Subclass hook that finishLocationInit calls first, before the launch time is applied.
	 */
	@WorkerThread
	protected abstract void onDisposeContent();
	public abstract void onStatusChanged(int status);
	/**
	 * Called from createGeoLocationTask on API 23 and above with a PermissionCallback tied to this
	 * controller, while the permission gate is held open.
	 */
	public abstract void onPresentation(PermissionCallback callback);

	public abstract void onHostChanged(PermissionCallback callback);

	/**
	 * Called from startPreload after the host objects and timers exist but before the container is
	 * stored.
	 */
	protected void onCreateViews() {
		// override in subclass
	}

	private StubController gdprController;

	private UiController uiController;

	private SettingsController settingsController;

	private ScreenshotController screenshotController;

	/**
	 * True between onFirstLocationMissing and onFirstLocationKnown; while it is set, onStart does
	 * not restart locationTimer.
	 */
	private boolean locationMissing = false;

    private InterstitialController interstitialController;
    private InterstitialOwner interstitialOwner;
    private BannerController bannerController;

	private EventListener landscapeTimerCallback = new LandscapeTimerListener(this);

	private EventListener uiTimerCallback = new UiTimerListener(this);

	private EventListener fadeTimerCallback = new FadeTimerListener(this);

	/**
	 * locationTimer runs from construction onward, before any preload starts; its listener is a
	 * LocationTimerListener bound to this controller.
	 */
	public MainAppController(Context context, String name) {
		this.name = name;

		locationTimer = new Timer(60000L, 1);
		locationTimer.dispatcher.add(new LocationTimerListener(this));
		locationTimer.start();

		this.context = context;
		startTime = System.currentTimeMillis();
	}

    /**
     * Needs the stage renderer and locationTasks, so it must run inside onSurfaceCreated after
     * locationTasks exists. The UI preload joins locationTasks with its finish callback only when
     * it is not already finished. The tutorial atlas is added to the UI preload, not to
     * locationTasks.
     */
    final void createUiPreloadTask() {
		SceneRenderer renderer = getStageHolder().getStage();
		if(renderer == null) throw new RuntimeException("PixiRenderer is null");
		uiPreloadTask = new UiPreloadTask(renderer);
		uiPreloadTask.setName("App.myUiPreloadTask");
		if (!uiPreloadTask.isFinished()) {
			uiPreloadTask.onFinishCallback = uiPreloadCallback;
			locationTasks.add(uiPreloadTask);
		}
		// Tutorial atlas rule: never with debug logging on; otherwise when any of the four hints
		// is still unseen, or in test, dev or verbose builds. For example, a release build with
		// verbose off and all four hints shown skips the atlas.
		if (!AppLog.debugEnabled && (
				!SettingsPrefs.isSwipeHintShown() ||
				!SettingsPrefs.isTapHintShown() ||
				!SettingsPrefs.isTimeHintShown() ||
				!SettingsPrefs.isLocationHintShown() ||
				(AppLog.isTestBuild ||
				AppLog.isDevBuild ||
				AppLog.verbose))) {
			AtlasLoadTask task = new AtlasLoadTask(renderer, "tutorial");
			task.mode = 1;

			tutorialTask = task;
			uiPreloadTask.add(task);
		}
	}

    /**
     * Hands the GL-ready event over to the main thread as a GlReadyTask.
     */
    final void onGlReady () {
    	App.getInstance().mainThreadController.post(new GlReadyTask(this));
    }

    /**
     * Runs when the preload composite ends. If dispose has already started, it only stops the
     * location timer. Otherwise it clears preloading and stops the launch watchdog, then builds
     * the stage and moves on to finishLocationInit.
     */
    final void afterPreload () {
    	if (disposing) {
            if (locationTimer != null) {
                locationTimer.stop();
            }
            return;
        }
        preloading = false;
        launchTimer.stop();
        // Read before dispose() and before the field is cleared, because the task cannot be asked
        // afterwards; a cancelled preload ends here with no stage built.
        boolean isPreloadCancelled = preloadTask.isCancelled();
        preloadTask.onFinishCallback = null;
        preloadTask.dispose();
        preloadTask = null;
        if (isPreloadCancelled) {
            AppLog.debug("App.afterPreload(), isPreloadCancelled");
            return;
        }
        // onStop skips stopContent while preloading, so a stop that came during the preload is
        // applied here.
        if (stopped) {
            stopContent();
        }
        // The sky atlas, the overcast texture and the UI atlas must all have loaded by now; if any
        // is missing the method throws with the load error rather than building a stage without
        // it.
        AtlasLoadTask skyAtlasTask = stageController.getStage().getTextureController().skyAtlasTask;
        if (skyAtlasTask.getAtlas() == null) {
            throw new RuntimeException("skyAtlas is null, task.error=" + skyAtlasTask.getError() + ", skyAtlasTask.cancelled=" + skyAtlasTask.isCancelled());
        }
        stageHolder.attachDebugView();
        stageHolder.debugView.yoStage = stageController.getStage();
        TexturedSprite overcastTextureTask = stageController.getStage().getTextureController().overcastTextureTask;
        if (overcastTextureTask.getTexture() == null) {
            throw new RuntimeException("Overcast texture missing, error=" + overcastTextureTask.getError());
        }
        // This worker slot is filled with the UI atlas by onUiPreloadFinished.
        if (ThreadSession.current().worker == null) {
            throw new RuntimeException("YoLibrary.uiAtlas is null");
        }
		AppConfig config = AppHost.getInstance().getModel();
        // Limits the weather days to the license limit before the license listener is added, so
        // the first value does not wait for a license change.
        updateWeatherDayCount();
		config.getLicenseManager().onChange.add(this.licenseChangedCallback);
        // The stage is built once the preload has loaded its sky atlas.
        stageController.init();
        stageController.start();
        // The startup landscape load must have ended with a landscape that has info. The task is
        // disposed only after the landscape is taken from it and passed to landscapeManager.
        if (landscapeLoadTask.isRunning()) {
            throw new IllegalStateException("landscapeTask is still running");
        }
        Landscape landscape = landscapeLoadTask.landscape;
        if(landscape == null) {
        	throw new RuntimeException("landscape missing, landscapeId=" + landscapeLoadTask.landscapeId);
        }
        if (landscape.info == null) {
        	throw new IllegalStateException("landscape.info is null, landscape=" + landscape + ", landscape.isDisposed()=" + landscape.isDisposed() + ", landscape.isInitialised()=" + landscape.isInitialised());
        }
        landscapeLoadTask.dispose();
        landscapeLoadTask = null;
		landscapeManager.onLandscapeLoaded(landscape);
		// The HUD's debug panel follows the debug settings from here on, on this (the GL) thread.
		debugPanel = new DebugPanelController(this);
		debugPanel.start();

	    finishLocationInit();
    }

	/**
	 * Throws unless called on the thread of glThread, so glThread must already be set by
	 * onSurfaceCreated.
	 */
	private void  checkGlThread() {
		java.lang.Thread t = Thread.currentThread();
		if ( t != glThread.getThread()) {
			throw new RuntimeException("not GL thread");
		}
	}

	/**
	 * Builds a composite that, on API 23 and above, first waits on a permission gate and then runs
	 * a fresh geolocation request with no cache and a 10000 ms (10 second) timeout. With the
	 * permission gate, the location timer is stopped while the subclass presents the request
	 * through onPresentation.
	 */
	private Task2 createGeoLocationTask() {
		CompositeTask composite = new CompositeTask();
		composite.setName("GeoLocation auto-detect composite");

		if (Build.VERSION.SDK_INT >= 23) {
			locationPermissionTask = new CallbackTask();
			locationPermissionTask.setName("App.myFirstLocationPermissionTask");
			composite.add(locationPermissionTask);
		}
		// A geolocation monitor is required here; the method throws rather than build a request
		// without one.
		GoogleGeoLocationMonitor locationMonitor = (GoogleGeoLocationMonitor)AppHost.getInstance().getModel().getLocationManager().getGeoLocationMonitor();
		if (locationMonitor == null) {
			throw new RuntimeException("locationMonitor is null");
		}
		LocationRequestTask requestTask = new LocationRequestTask(locationMonitor);
		requestTask.useCache = false;
		requestTask.onFinishSignal.add(geoLocationCallback);
		requestTask.timeoutMillis = 10000L;
		composite.add(requestTask, false, "successive");
		if (Build.VERSION.SDK_INT >= 23) {
			locationPermissionTask.start();
			locationTimer.stop();
			onPresentation(new PermissionCallback(this));
		}
		return composite;
	}

	/**
	 * If the IP location is already known, it is reported at once through onFirstLocationKnown and
	 * a plain named Task2 is returned, so the caller still gets a non-null task. Otherwise it
	 * returns the manager's IP detect task with ipLocationCallback attached, or null when there is
	 * none.
	 */
	private Task2 createIpLocationTask () {
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        IpLocationInfo ipLocationInfo = locationManager.getIpLocationInfo();
        if (ipLocationInfo != null) {
			onFirstLocationKnown(LocationInfoCollection.geti().get(ipLocationInfo.getLocationId()));
            Task2 task = new Task2();
            task.setName("App.createIpLocationDetectTask()");
            return task;
        }
        Task2 ipLocationDetectTask = locationManager.getIpLocationDetectTask();
        if (ipLocationDetectTask == null) {
			return null;
		}
        ipLocationDetectTask.onFinishSignal.add(this.ipLocationCallback);
        return ipLocationDetectTask;
	}

    /**
     * Geolocation is chosen when Play services report SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED,
     * the device is online and a monitor exists. If not, only launch mode 3 tries the IP task. A
     * null result means onFirstLocationMissing reports no location.
     */
    private Task2 createLocationDetectTask() {
        Bundle b = new Bundle();
        App.getInstance().analytics.logEvent("create_location_autodetect_task", b);
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        GoogleGeoLocationMonitor locationMonitor = (GoogleGeoLocationMonitor)locationManager.getGeoLocationMonitor();
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(getContext());
		if ((result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result == ConnectionResult.SUCCESS) &&
				ActivityUtil.isOnline(getContext()) && locationMonitor != null) {
			Bundle params = new Bundle();
			App.getInstance().analytics.logEvent("location_detection_available", params);
			return createGeoLocationTask();
		}
		if (launchMode == 3) {
			return createIpLocationTask();
		}
        Bundle params = new Bundle();
        App.getInstance().analytics.logEvent("location_detection_unavailable", params);
        return null;
    }

    /**
     * Drops the server digest of every stored location info and then applies the collection once;
     * with an empty collection only the apply runs.
     */
    @MainThread
    private void discardLocationDigests() {
        AppLog.debug("App.discardDigestsForAllLocations()...");
        for (Map.Entry<String, LocationInfo> e : LocationInfoCollection.geti().getMap().entrySet()) {
            ServerLocationInfo w = e.getValue().getServerInfo();
            AppLog.debug("digest discarded: "  + w.getId() + ", " + w.getName());
            w.discardDigest();
        }
        LocationInfoCollection.geti().apply();
    }


	/**
	 * Runs once per controller; a second call fails an assertion and returns. It fixes the
	 * location id, which must resolve to info, creates the stage controller that loadLandscape
	 * needs, and requests the textures and the startup landscape before it releases the
	 * startupTask gate.
	 */
	final void onLocationKnown () {
        if (this.locationKnown) {
            AppLog.assertFail("glOnLocationKnown() is already called");
            return;
        }
        this.locationKnown = true;
        Location location = locationHolder.getLocation();
        location.setId(this.locationId);
        if (location.getInfo() == null) {
            throw new RuntimeException("LocationInfo is null, locationId=" + location.getId() + ", resolvedLocationId=" + location.getResolvedId());
        }
        stageController = new AppStageController(this);
        CompositeTask task = stageController.getStage().getTextureController().requestLoadTask();
        locationTasks.add(task);
        loadStartupLandscape();
        startupTask.done();
    }

	/**
	 * waitPage is read before the cancel check; a cancelled UI preload leaves everything
	 * untouched. The atlas goes to the thread session, where afterPreload checks for it, and to
	 * the container's atlas holder before the task is released. The skin then supplies the wait
	 * screen fonts.
	 */
	final void onUiPreloadFinished() {
		WaitScreen waitPage = getStageHolder().waitScreen;
		if (uiPreloadTask.isCancelled()) return;
		ThreadSession.current().worker = uiPreloadTask.getAtlas();
		TextureAtlas atlas = uiPreloadTask.getAtlas();
		getStageHolder().getContainer().getAtlasHolder().setAtlas(atlas);

		uiPreloadTask.release();
		uiPreloadTask = null;
		UiManager uiManager = stageHolder.getContainer().getKeyHandler();
		Skin skin = new WeatherTheme(uiManager);
		uiManager.rootControl = skin;
		waitPage.mediumFontStyle = skin.getBodyLayout();
		waitPage.smallFontStyle = skin.getHeaderLayout();
		waitPage.temperatureFontStyle = skin.getFallbackLayout();

		ProgressWaitPage progressWaitPage = waitPage.requestProgressPage();

		progressWaitPage.setLocationId(locationId);
		waitPage.setPage(progressWaitPage);
		// Container state 0 is set once the progress page is in place; StageReadyListener then
		// waits for the stage's frames.
		getStageHolder().getContainer().setState(0);

		getStageHolder().getStage().onFrameSignal.add(new StageReadyListener(this));
	}


    /**
     * Main-thread step after startup that turns on content, applies regions and settings upgrades,
     * starts interstitials and then either shows a post-splash ad or fades out the wait screen.
     * Returns at once when disposing.
     */
    @MainThread
    final void runStartupChecks() {
		if (disposing) return;
		contentController.setActive(true);
		contentController.onStateChange.add(settingsCallback);
		contentController.setRegion(SettingsPrefs.getRegion());
        onSettingsSignal.dispatch(null);
        // One-time upgrade steps: each persistent flag is set before its discard runs, so it does
        // not repeat. A user whose last version code was 400 meets both the 461 and 535 checks and
        // gets digests discarded twice on that launch.
        if (SettingsPrefs.getLastVersionCode() < 461 && !SettingsPrefs.isDigestsDiscarded()) {
            SettingsPrefs.setDigestsDiscarded();
            discardLocationDigests();
        }

		if (SettingsPrefs.getLastVersionCode() < 535 && !SettingsPrefs.isRegionsUpgraded()) {
			AppLog.debug("Upgrading regions");
			SettingsPrefs.setRegionsUpgraded();
			discardLocationDigests();
		}

		applyRegionSettings();
		Options.getInstance().onChange.add(settingsChangedCallback);
        interstitialController = new InterstitialController(this, getInterstitialOwner());
        // Interstitials start only in launch mode 1 and only when debug prefs do not disable them;
        // the controller itself is created in every mode.
        if (launchMode == 1 && !DebugPrefs.isInterstitialDisabled()) {
            interstitialController.start();
        }
		// Without a post-splash task, or while the activity is stopped or paused, the wait screen
		// fades at once. Otherwise the display time is recorded, and the loaded ad is shown, or
		// the app's own interstitial when it has not loaded; afterInterstitialRunnable continues
		// afterwards.
		if (interstitialTask == null || stopped || paused) {
			fadeOutMainWaitScreen();
			return;
		}
		PsiDisplayPrefs.recordPsiDisplay();
		if (interstitialTask.isLoaded()) {
			interstitialTask.show(afterInterstitialRunnable);
		} else {
			interstitialController.showYoInterstitial(afterInterstitialRunnable);
		}
	}

	@MainThread
    final void fadeOutMainWaitScreen () {
        AppLog.debug("App.mainWaitScreenFadeout()");
        if (disposing) {
            return;
        }
        glThread.post(new FadeOutTask(this));
    }

	private void startBannerController() {
		bannerController = new BannerController(this);
		bannerController.start();
	}

	/**
	 * Starts a background IP lookup if none is known or pending, so a later IP path can use it. A
	 * null detect task leads straight to onFirstLocationKnown(null); otherwise the detect task
	 * joins the preload.
	 */
	private void onFirstLocationMissing () {
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		AppLog.debug("onFirstLocationMissing(), locationManager.getIpLocationInfo()=" + locationManager.getIpLocationInfo());
        if (locationManager.getIpLocationInfo() == null && !locationManager.isIpLocationDetectTaskPending()) {
            locationManager.startIpLocationDetectTask();
        }
		locationMissing = true;
		Task2 locationDetectTask = createLocationDetectTask();
		if (locationDetectTask == null) {
			onFirstLocationKnown(null);
		} else {
			preloadTask.add(locationDetectTask, true);
		}
	}

	final void startBannerAds() {
		startBannerController();
	}

	/**
	 * Runs when the host is ready. It decides on GDPR and ads, creates the landscape view, and
	 * then chooses the start location from the launch parameters or the saved selection.
	 */
	final void onHostReady() {
		AppLog.debug("App.onHostReady()");
		if (disposing) return;
		RemoteConfig adConfig = AppHost.getInstance().getRemoteConfig();
		// A GDPR controller exists only for a GDPR country with the remote flag on. With it, free
		// users first go through a splash StartupTask; without it, banners start at once.
		if (AppConfig.isGdprCountry() && adConfig.getBoolean("support_gdpr")) {
			gdprController = new StubController(this);
		}

		boolean isFree = AppHost.getInstance().getModel().getLicenseManager().isFree();
		// Ads need a free license outside test, dev and debug builds and with ads not disabled in
		// the config.
		if (isFree && !AppLog.isTestBuild && !AppLog.isDevBuild && !AppConfig.adsDisabled && !AppLog.debugEnabled) {
			if (gdprController != null) {
				gdprController.onStart();
				splashTask = new StartupTask(getContext());
                splashTask.onFinishCallback = splashFinishCallback;
				splashTask.start();
			} else {
				startBannerAds();
			}

			boolean postSplashInterstitialAllowed = adConfig.getBoolean("post_splash_interstitial");
			long launchCount = SettingsPrefs.getLaunchCount();
			long minimalLaunchCount = adConfig.getLong("psi_minimal_launch_count");
			// The post-splash interstitial needs launch mode 1, the remote flag, enough launches,
			// allowInterstitial in the launch params and an active activity, plus the time rule
			// below.
			if (launchMode == 1 && postSplashInterstitialAllowed && launchCount >= minimalLaunchCount && launchParams.allowInterstitial && ActivityUtil.isActive) {
				long tsec = TimeUtil.now();
				long displayTimeoutSec = adConfig.getLong("psi_display_timeout_sec");
				long loadTimeoutSec = adConfig.getLong("psi_load_timeout_sec");
				long lastDisplayTime = PsiDisplayPrefs.getLastPsiDisplayTime();
				boolean timeCondition;
				// The timeout is multiplied by 1000, so times are compared in milliseconds: with a
				// 3600 s timeout and a last display at T, the ad is allowed only once now exceeds
				// T + 3600000. A last time that is NaN always allows it.
				if (TimeUtil.isNaN(lastDisplayTime) || tsec > lastDisplayTime + displayTimeoutSec * 1000L) {
					timeCondition = true;
				} else {
					timeCondition = false;
				}
				if (timeCondition) {
					interstitialTask = new PostSplashInterstitial(this);
					interstitialTask.loadTimeoutMs = loadTimeoutSec * 1000L;
					// The interstitial joins the preload, with its load timeout converted from
					// seconds to milliseconds.
					preloadTask.add(interstitialTask, true);
				}
			}
		}

        onHostReadySignal.dispatch(null);
        LandscapeView landscapeView = new LandscapeView(this);
		stageHolder.screen = landscapeView;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // An override of -1 keeps MATCH_PARENT; for example an overrideWidth of 720 sets a width
        // of 720 px while the height still fills the parent.
        int w = AppLog.overrideWidth;
        if (w != -1) {
            params.width = w;
        }
        int h = AppLog.overrideHeight;
        if (h != -1) {
            params.height = h;
        }
        container.addView(landscapeView, params);
		// The surface gate is started before the listener is added and joins the preload, which
		// then cannot end before onSurfaceCreated releases it.
		surfaceCreatedTask = new CallbackTask();
		surfaceCreatedTask.setName("Surface Created");
		surfaceCreatedTask.start();
        landscapeView.onSurfaceCreated.add(this.surfaceCallback);
		if (AppLog.verbose) {
			landscapeView.debugSound.set(soundManager);
			landscapeView.setDebugFlags(3);
		}

		if (surfaceCreatedTask != null) {
			preloadTask.add(surfaceCreatedTask);
		}

        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        // In launch mode 2 an existing selection is replaced with the home location, with
        // geolocation on.
        if (locationManager.getSelectedId() != null && GeneralUtils.equalsNullSafe(Integer.valueOf(launchMode), Integer.valueOf(2))) {
            locationManager.selectLocation(Location.ID_HOME, true);
		}

        // A location in the launch params is selected and saved first. If its resolved info is
        // already stored, it becomes the start location now; otherwise the info is downloaded
        // within the preload and locationDownloadCallback carries on.
        if (launchParams.locationId != null) {
			String locationId = locationManager.resolveId(launchParams.locationId);
			boolean useGeoLocation = Location.ID_HOME.equals(launchParams.locationId);
			locationManager.selectLocation(launchParams.locationId, useGeoLocation);
			locationManager.apply();

			if (LocationInfoCollection.geti().get(locationId) != null) {
				setStartLocation(launchParams.locationId);
			} else {
				ServerLocationInfoRequest request = new ServerLocationInfoRequest(locationId);
				LocationInfoDownloadTask t = new LocationInfoDownloadTask(request, locationManager);
				t.onFinishSignal.add(this.locationDownloadCallback);
				preloadTask.add(t, true);
			}
        } else {
			// With no launch location the saved selection is used, but the home id without a fixed
			// home id counts as missing and triggers detection.
			String locationId = locationManager.getSelectedId();
			boolean selectedIdExists = locationId != null;
			// the home location without a fixed home id counts as missing
			boolean geoLocationTurnedOffFlag = !Location.ID_HOME.equals(locationId) || locationManager.getFixedHomeId() != null;
			if (!geoLocationTurnedOffFlag) {
				selectedIdExists = false;
			}
			if (!selectedIdExists) {
				onFirstLocationMissing();
			} else {
				long resolveTime = SettingsPrefs.getLocationResolveTime();
				// A resolve time of 0 means none was recorded. Otherwise, if it is older than
				// 120000 ms, the selection returns to home; for example, a resolve three minutes
				// ago gives 180000 > 120000.
				if (resolveTime != 0L && TimeUtil.now() - resolveTime > 120000L) {
					locationId = Location.ID_HOME;
					locationManager.selectLocation(locationId, true);
					locationManager.apply();
				}
				// This geolocation request runs outside the preload, so the start location below
				// does not wait for it.
				if (locationManager.isGeoLocationEnabled()) {
					GoogleGeoLocationMonitor locationMonitor = (GoogleGeoLocationMonitor)locationManager.getGeoLocationMonitor();
					Task2 detectTask = new LocationRequestTask(locationMonitor);
					detectTask.onFinishSignal.add(new LocationDetectListener(this));
					detectTask.start();
				}

				setStartLocation(locationId);
			}
        }
    }

    @MainThread
    final void fadeOutAfterDelay() {
        updateWeatherDayCount();
        glThread.post(new FadeOutAfterDelayTask(this));
    }

    /**
     * A landscape URI in the launch params takes priority and is imported through the main thread.
     * A stored landscape id starting with "content" fails an assertion and is imported in the same
     * way; any other id, including null, goes to loadLandscape.
     */
    private void loadStartupLandscape() {
        String landscapeId = AppHost.getInstance().getModel().findLandscapeIdForLocationId(locationId);
		String string = launchParams.landscapeUri;
		if (string != null) {
			requestLandscapeImport(Uri.parse(string));
		} else {
			if (landscapeId != null) {
				String uri = landscapeId;
				GeneralUtils.assertTrue(!uri.startsWith("content"), "Such url load NOT supported at this level: " + uri);
				if (uri.startsWith("content")) {
					requestLandscapeImport(Uri.parse(uri));
					return;
				}
			}
			loadLandscape(landscapeId, false);
		}
    }

	/**
	 * Called when all callbacks are collected - landscape and location loaded
	 */

	private void finishLocationInit() {
		// Stops the location timer for good by setting it to null, since updates now come through
		// the location change listener.
		onDisposeContent();
		if (locationTimer != null) {
			locationTimer.stop();
			locationTimer = null;
		}

        Moment moment = locationHolder.getMomentModel().moment;
		long localDay = launchParams.localDay;
		long localTime = launchParams.localTime;
        // A launch day or time of 0 leaves the current moment value; apply() commits both at once.
        if (localDay != 0L) {
            moment.setLocalDay(localDay);
        }
        if (localTime != 0L) {
            moment.setLocalTimeMs(localTime);
        }
        moment.apply();
        this.getLocationHolder().getLocation().onChange.add(locationChangedCallback);
		// preloading was cleared in afterPreload, so this call does not throw. Deferred work is
		// flushed before ResumeInitTask is posted to the main thread.
		resolveCurrentLocationAndLandscape(false);
        ThreadRegistry.currentDeferrer().flush();

		App.getInstance().mainThreadController.post(new ResumeInitTask(this));

	}

    /**
     * Copies the license's day limit into the weather controller of the current moment.
     */
    final void updateWeatherDayCount() {
        LocationHolder locationHolder = getLocationHolder();
		AppConfig appConfig = AppHost.getInstance().getModel();
        locationHolder.getMomentModel().weatherController.setLimitedDaysCount(appConfig.getLicenseManager().getDaysLimit());
    }

	final void applyRegionSettings() {
		contentController.setRegion(SettingsPrefs.getRegion());
	}

    /**
     * Counterpart of stopContent: content becomes active, both timers stop, the stage and screen
     * resume, and the GL thread gets a WakeTask.
     */
    final void startContent() {
        AppLog.debug("App.startContent()");
        contentController.setActive(true);
        stopLandscapeTimer();
        stopUiTimer();
        this.getStageHolder().getStage().paused = false;
        this.getStageHolder().screen.onResume();
        glThread.post(new WakeTask(this));
    }

    /**
     * Only the active flag changes here; the GL-side stopping is posted as StopContentTask.
     */
    private void stopContent() {
        AppLog.debug("App.stopContent()");
        contentController.setActive(false);
        glThread.post(new StopContentTask(this));
    }

	/**
	 * refreshes all weather data
	 */
	@UiThread
    public void reloadWeather() {
		// The location must already have an id; otherwise this throws with the disposing state in
		// the message. Current weather and forecast are each reloaded with true.
		Location location = getLocationHolder().getLocation();
		if (location.getId() == null) throw new RuntimeException("Location is not initialized yet, App.isDisposing=" + disposing);
		LocationWeather w = location.weather;
        w.current.reload(true);
        w.forecast.reload(true);
        if (testMode && weatherRunnable == null) {
            this.weatherRunnable = new WeatherReloadTask(this, w);
            this.weatherRunnable.run();
        }
    }

	/**
	 * starts content on Activity.onStart life-cycle event
	 */
	@MainThread
    public void onStart() {
        if (debugLogging) {
            AppLog.debug("App.onStart()");
        }
        // A repeated onStart is logged but still runs. The location timer restarts only while the
        // location is known. During the preload, content is not started here, because afterPreload
        // applies the stopped state itself.
        if (!stopped) {
            AppLog.error("App.onStart(), already started");
        }
        stopped = false;
        onStartSignal.dispatch(null);

        if (locationTimer != null && !locationMissing) {
            locationTimer.stop();
            locationTimer.start();
        }

		if (preloading || disposing) return;
        startContent();
    }

	/**
	 * stops content on Activity.onStop life-cycle event
	 */
	@MainThread
    public void onStop() {
        if (debugLogging) {
            AppLog.debug("App.onStop()");
        }
        // A repeated onStop is logged but still runs. The location timer stops before the preload
        // check, so it halts even during startup.
        if (stopped) {
            AppLog.error("App.onStop(), already stopped");
        }
        stopped = true;
        onStopSignal.dispatch(null);

		if (locationTimer != null) {
            locationTimer.stop();
        }

		if (preloading || disposing) return;
        stopContent();
    }

    /**
     * Created on first request and kept for the life of this controller.
     */
    public UiController getUiController() {
        if (uiController == null) {
            uiController = new UiController(this);
        }
        return uiController;
    }

    public SettingsController getSettingsController() {
        if (settingsController == null) {
            settingsController = new SettingsController(this);
        }
        return settingsController;
    }

	/**
	 * Stop and then start resets the countdown. This works only between startPreload, which
	 * creates the timer, and dispose, which sets it to null.
	 */
	public void restartUiTimer() {
		uiTimer.stop();
		uiTimer.start();
	}

	public void restartLandscapeTimer() {
		landscapeTimer.stop();
		landscapeTimer.start();
	}
	
	public void stopUiTimer() {
		uiTimer.stop();
	}

	public void stopLandscapeTimer() {
		landscapeTimer.stop();
	}

	/**
	 * Sets disposing first, so late callbacks return early. Without a stage holder, meaning
	 * startPreload never ran, only the timers are stopped. The GL thread stops taking work before
	 * tasks are cancelled and objects released. It is destroyed last, after the stage, location
	 * holder and view have been released.
	 */
	public void dispose() {
		AppLog.debug("App.dispose(), this=" + this);
		disposing = true;
		if (launchTimer != null) {
			launchTimer.stop();
		}
		if (locationTimer != null) {
			locationTimer.stop();
			locationTimer = null;
		}
		if (stageHolder == null) {
			return;
		}
		if (glThread != null) {
			glThread.setStopped(true);
			// The GL thread takes no more work and draws no more frames: its objects are released
			// from here.
			glThread.setAnyThread(true);
		}
		if (preloadTask != null) {
			preloadTask.cancel();
			preloadTask = null;
		}
		// Listeners are removed before the timers are stopped and dropped, so nothing fires into a
		// half-disposed controller.
		landscapeTimer.dispatcher.remove(landscapeTimerCallback);
		landscapeTimer.stop();
		landscapeTimer = null;
		uiTimer.dispatcher.remove(uiTimerCallback);
		uiTimer.stop();
		uiTimer = null;
		if (locationSelectTask != null) {
			locationSelectTask.cancel();
			locationSelectTask = null;
		}
		if (landscapeLoadTask != null) {
			landscapeLoadTask.cancel();
			landscapeLoadTask = null;
		}
		if (landscapeSelectTask != null) {
			landscapeSelectTask.cancel();
			landscapeSelectTask = null;
		}
		if (gdprController != null) {
			gdprController.onDestroy();
			gdprController = null;
		}
        if (bannerController != null) {
            bannerController.dispose();
            bannerController = null;
        }

        if (interstitialController != null) {
            interstitialController.dispose();
            interstitialController = null;
        }

        if (interstitialOwner != null) {
            interstitialOwner.dispose();
            interstitialOwner = null;
        }

		contentController.onStateChange.remove(settingsCallback);
		contentController.setActive(false);
		contentController = null;
		AppHost.getInstance().getModel().getLicenseManager().onChange.remove(this.licenseChangedCallback);
		if (Options.getInstance().onChange.hasListener(this.settingsChangedCallback)) {
			Options.getInstance().onChange.remove(this.settingsChangedCallback);
		}
		if (debugPanel != null) {
			debugPanel.stop();
			debugPanel = null;
		}

        landscapeManager.dispose();
        if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
		// The skin set up in onUiPreloadFinished is disposed only if one was installed.
		if (stageHolder.getContainer() != null) {
			UiManager uiManager = stageHolder.getContainer().getKeyHandler();
			Skin skin = uiManager.rootControl;
			if (skin != null) {
				skin.dispose();
				uiManager.rootControl = null;
			}
		}

		if (tutorialTask != null) {
			TextureAtlas tutorialAtlas = tutorialTask.getAtlas();
			if (tutorialAtlas != null) {
				tutorialAtlas.dispose();
			}
			tutorialTask = null;
		}
		if (libraryHolder != null) {
			libraryHolder.release();
			libraryHolder = null;
		}
		if (stageController != null) {
            stageController.release();
			stageController = null;
		}
		DebugScreenHolder holder = stageHolder;
		holder.waitScreen = null;
		holder.detachDebugView();
		stageHolder = null;
		// The location listener, renderHolder and locationHolder go together because
		// createLocationHolder creates them together.
		if(locationHolder != null) {
			locationHolder.getLocation().onChange.remove(this.locationChangedCallback);
			renderHolder.dispose();
			renderHolder = null;
			locationHolder.dispose();
			locationHolder = null;
		}
		landscapeManager = null;
		AppHost.getInstance().setLandscapeManager(null);
		if (glThread != null) {
			glThread.destroy();
			glThread = null;
		}
    }

	/**
	 * Runs only on the GL thread and needs stageController, which onLocationKnown creates. The
	 * task is stored so that afterPreload can read its landscape. The progress page, if there is
	 * one, shows the current location id.
	 */
	public void loadLandscape (String landscapeId, boolean force) {
        this.checkGlThread();
        LandscapeLoadTask task = LandscapeLoadTaskFactory.build(stageController.getStage(), landscapeId);
        task.onFinishCallback = new LandscapeLoadListener(this, force);
        landscapeLoadTask = task;
		task.start();
        ProgressWaitPage progressWaitPage = getStageHolder().waitScreen.getProgressPage();
        if(progressWaitPage != null) {
        	progressWaitPage.setLocationId(locationId);
        }
	}

	public ContentController getContentController() {
		return contentController;
	}

	public Context getContext () {
		return context;
	}

	public NotificationStyler getLandscapeManager () {
		return landscapeManager;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public StubController getGdprController() {
		return gdprController;
	}

	public InterstitialController getInterstitialController() {
		return interstitialController;
	}

	/**
	 * Created on first request. runStartupChecks passes it to the InterstitialController, and
	 * dispose disposes it.
	 */
	public InterstitialOwner getInterstitialOwner() {
	    if (interstitialOwner == null) {
	        interstitialOwner = new InterstitialOwner(this);
		}
		return interstitialOwner;
	}

	public LocationHolder getLocationHolder() {
		return this.locationHolder;
	}

	public TimeDebugController getRenderHolder() {
		return this.renderHolder;
	}

	public int getLaunchMode() {
		return this.launchMode;
	}

	public SoundManager getSoundManager() {
		return this.soundManager;
	}

	public DebugScreenHolder getStageHolder() {
		return this.stageHolder;
	}

	public YoStageController getStageController() {
		return stageController;
	}


	public boolean isDisposing() {
		return disposing;
	}

	/**
	 * Pages are counted because native pages can stack; the screen counts as covered while at
	 * least one is open.
	 */
	public boolean isNativeUiOpen() {
		return nativeUiCounter > 0;
	}

    @MainThread
    public boolean isPaused() {
        return paused;
    }

	public boolean isPreloading() {
		return this.preloading;
	}

	public void onInteraction() {
	    onInteractionSignal.dispatch(null);
    }

    public void onCreate() {
        AppLog.debug("App.onCreate()");
    }

	/**
	 * Called on Activity.onPause
	 */
	@MainThread
	public void pause() {
        // Only the paused flag and the signal change here; content starts and stops with onStart
        // and onStop.
        if (debugLogging) {
            AppLog.debug("App.pause()");
        }
        if (paused) {
            AppLog.error("App.pause(), already paused");
        }
        paused = true;
        onPauseSignal.dispatch(null);
    }

	/**
	 * Called on Activity.onResume
	 */
	@MainThread
	public void resume() {
        if (debugLogging) {
            AppLog.debug("App.resume()");
        }
        if (!paused) {
            AppLog.error("App.resume(), already resumed");
        }
        paused = false;
		onResumeSignal.dispatch(null);
    }

	/**
	 * Builds the host-side objects and timers (not yet started) before the preload exists.
	 * initTask then holds the preload open until it is released, and the finish callback is set
	 * before start(). The launch watchdog starts last.
	 */
	final void startPreload(ViewGroup activityLayout) {
		stageHolder = new DebugScreenHolder(this);
		landscapeManager = new NotificationStyler(this);
		AppHost.getInstance().setLandscapeManager(landscapeManager);
		contentController = new ContentController();
		landscapeTimer = new Timer(60000L, 1);
		landscapeTimer.dispatcher.add(this.landscapeTimerCallback);
		uiTimer = new Timer(60000L, 1);
		uiTimer.dispatcher.add(this.uiTimerCallback);
		soundManager = new SoundManager(context, "sound");
		onCreateViews();
		container = activityLayout;
		preloadTask = new CompositeTask();
		preloadTask.setName("MainActivity.preload task");
		initTask = new CallbackTask();
		initTask.start();
		preloadTask.add(initTask);

		// Work that waits on host readiness is queued; it eventually leads to onHostReady.
		AppHost.getInstance().runWhenReady(new PreloadStartListener(this));
		preloadTask.onFinishCallback = preloadFinishCallback;
		preloadTask.start();
		launchTimer = new Timer(LAUNCH_TIMEOUT_MS, 1);
		launchTimer.dispatcher.add(new LaunchStuckListener(this));
		launchTimer.start();
	}

    /**
     * preloading is set at once, before the posted task runs, so an onStart or onStop that comes
     * first already skips content handling.
     */
    @MainThread
    public void onViewCreated (ViewGroup view) {
        this.preloading = true;
        App.getInstance().mainThreadController.post(new ViewCreatedTask(this, view));
    }

	@UiThread
    final void onFirstLocationKnown(LocationInfo locationInfo) {
        if (disposing) {
            return;
        }
        locationMissing = false;
        // Restarts the location timer only if it is idle and the activity is started.
        if (!locationTimer.isRunning() && !stopped) {
            locationTimer.stop();
            locationTimer.start();
        }
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        AppLog.debug("onFirstLocationKnown(), " + (locationInfo == null ? "info=null" : "location: " + locationInfo.formatTitleWithSubtitle() + ", id=" + locationInfo.getId()));
        locationManager.addFirstAutoDetectedLocation(locationInfo);
        locationManager.apply();
		App.getInstance().analytics.logEvent("on_first_location_known", null);
		Bundle foundParams = new Bundle();
		App.getInstance().analytics.logEvent(locationManager.getFixedHomeId() != null ? "geo_location_found" : "geo_location_not_found", foundParams);

		Bundle resultParams = new Bundle();
		resultParams.putString("found", BoolFormat.format(locationManager.getFixedHomeId() != null));
		App.getInstance().analytics.logEvent("geo_location_result", resultParams);
		// The availability report is stricter than the detection check: only SUCCESS counts, then
		// the device must be online, and on API 23 and above fine-location permission must be
		// granted.
		boolean enabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
		if (enabled) {
			enabled = ActivityUtil.isOnline(getContext());
		}
		if (enabled && Build.VERSION.SDK_INT >= 23) {
			enabled &= (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
		Bundle enabledParams = new Bundle();
		enabledParams.putString("result", BoolFormat.format(enabled));
		App.getInstance().analytics.logEvent("geo_location_enabled", enabledParams);

        setStartLocation(Location.ID_HOME);
    }

	@MainThread
    final void importLandscape(Uri uri) {
        String scheme = uri.getScheme().toLowerCase();
        if (!"content".equals(scheme)) {
            return;
        }
        if (landscapeImportTask != null) {
            return;
        }
        landscapeImportTask = new LandscapeImportTask(uri);
        landscapeImportTask.onFinishSignal.addOnce(new ImportFinishListener(this));
        landscapeImportTask.start();
    }

	/**
	 * Not allowed during the preload. A request for the landscape already being selected returns
	 * that same task; a different id cancels it. The new task runs through the landscape manager's
	 * runner with updateNow.
	 */
	public YoStageLandscapeSelectTask selectLandscape(String landscapeId, boolean updateNow) {
		if (preloading) throw new IllegalStateException("still preloading");
        if (landscapeLoadTask != null) {
            AppLog.recordCrash("myLandscapePreloadTask is not null for no reason, 3", GeneralUtils.stackTraceToString((Throwable) landscapeLoadTask.constructionStack));
            landscapeLoadTask.cancel();
            landscapeLoadTask = null;
        }
	    if (landscapeSelectTask != null) {
            if (GeneralUtils.equalsNullSafe(landscapeSelectTask.getLandscapeId(), landscapeId)) {
                return landscapeSelectTask;
            }
            landscapeSelectTask.cancel();
        }
        YoStage stage = stageHolder.debugView.yoStage;
        landscapeSelectTask = new YoStageLandscapeSelectTask(stage, landscapeId);
        landscapeSelectTask.onFinishCallback = new LandscapeSelectListener(this);
        landscapeManager.getTaskRunner().run(landscapeSelectTask, updateNow);
        return landscapeSelectTask;
    }

	/**
	 * Main thread only; throws otherwise. The counter rises before the signal and the GL-side
	 * NativeUiOpenTask, and is paired with afterNativeUiClosed.
	 */
	public void beforeNativeUiOpen() {
		AppLog.debug("App.beforeNativeUiOpen(), myNativeUiCounter=" + nativeUiCounter);
		java.lang.Thread t = Thread.currentThread();
		if (t != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("not main thread");
		}
		nativeUiCounter++;
		onNativeUiOpenSignal.dispatch(null);
		glThread.post(new NativeUiOpenTask(this));
	}

	@MainThread
    final void setStartLocation(String locationId) {
        this.locationId = locationId;

        this.landscapeTask = new CallbackTask();
		landscapeTask.setName("Load Landscape");

        // Strict mode throws with the disposing state when the preload is already gone.
        if (preloadTask == null && AppLog.strictMode) {
			throw new RuntimeException("myPreloadTask is null, myIsDisposing=" + disposing);
		} else {
			preloadTask.add(this.landscapeTask);
		}
		landscapeTask.start();
        ThreadController threadController = this.glThread;
        if (threadController != null) {
            threadController.post(new LandscapeStartListener(this));
		}
    }

	/**
	 * Once the host model is ready: the app's location and its time controls.
	 */
	final void createLocationHolder() {
		locationHolder = new LocationHolder(this);
		// renderHolder is created with the location holder and disposed with it in dispose.
		renderHolder = new TimeDebugController(this);
	}

	/**
	 * The GL surface exists: the GL thread is known, the location tasks and the UI preload join
	 * the preload, and the stage is built at once when the start location is already chosen.
	 */
	final void onSurfaceCreated() {
		// From here on, checkGlThread and all GL posts use this thread.
		glThread = stageHolder.screen.getThreadController();
		// The shown place and its moment live on the GL thread, beside the stage that reads them.
		createLocationHolder();
		// The wait screen is built and added to the container before the preload it shows through
		// setTask.
		stageHolder.waitScreen = new WaitScreen();
		stageHolder.waitScreen.setLocationManager(AppHost.getInstance().getModel().getLocationManager());
		stageHolder.getContainer().addChild(stageHolder.waitScreen);
		locationTasks = new CompositeTask();
		locationTasks.setName("App.locationTasks");
		startupTask = new CallbackTask();
		startupTask.setName("App.startupTask");
		startupTask.start();
		locationTasks.add(startupTask);
		// The UI preload and the tutorial atlas join the group before it goes to the preload, which
		// starts it from the main thread at once: a child added to a running group starts at once,
		// and with its atlas cached (a second start) it would finish before the tutorial atlas joins.
		createUiPreloadTask();
		preloadTask.add(locationTasks);
		stageHolder.waitScreen.setTask(preloadTask);
		// The surface gate is released only after locationTasks has joined, so the preload still
		// has work pending.
		surfaceCreatedTask.done();
		if (landscapeTask != null) {
			glThread.post(new LandscapeStartListener(this));
		}
	}

	/**
	 * The store-screenshot controller, made on first use.
	 */
	public ScreenshotController getBridge() {
		if (screenshotController == null) {
			screenshotController = new ScreenshotController(this);
		}
		return screenshotController;
	}

	/**
	 * Ignored once disposing; otherwise it switches to the landscape with a transition.
	 */
	static void applyRequest(MainAppController owner, String landscapeId) {
		if (owner.disposing) return;
		owner.setLandscape(landscapeId, true);
	}

	public void setLaunchMode(int launchMode) {
		this.launchMode = launchMode;
	}

	/**
	 * Runs a LoadUriTask on the main thread controller.
	 */
	private void requestLandscapeImport(Uri uri) {
        App.getInstance().mainThreadController.execute(new LoadUriTask(this, uri));
	}

	/**
	 * Compares the selected location id with the pending selection, resolved, or with the shown
	 * location. If they differ, the location is switched. If they match and a switch is pending,
	 * it waits. Otherwise it compares normalized landscape ids, preferring a pending landscape
	 * selection, and selects the new landscape only on a mismatch.
	 */
	public void resolveCurrentLocationAndLandscape(boolean updateNow) {
		if (disposing) return;
		if (preloading) {
			throw new IllegalStateException("still preloading");
		}
		AppConfig config = AppHost.getInstance().getModel();
		LocationManager locationManager = config.getLocationManager();
		String newId = locationManager.getSelectedId();
		if (newId == null) {
			AppLog.error("resolveCurrentLocationAndLandscape(), locationManager.selectedId=null, skipped");
			return;
		} else {
			String locationId;
			if (locationSelectTask != null) {
				locationId = locationManager.resolveId(locationSelectTask.getLocationId());
			} else {
				locationId = getLocationHolder().getLocation().getId();
			}
			if (!GeneralUtils.equalsNullSafe(locationId, newId)) {
				atomicSelectLocation(newId, updateNow);
			} else if (locationSelectTask != null) {
				// location switch is still in progress
			} else {
				String landscapeId = getStageHolder().debugView.yoStage.getLandscape().info.getId();
				if (landscapeSelectTask != null) {
					landscapeId = landscapeSelectTask.getLandscapeId();
				}
				String newLandscapeId = config.findLandscapeIdForLocationId(newId);
				String normalizedNewLandscapeId = LandscapeInfo.normalizeId(newLandscapeId);
				if (!GeneralUtils.equalsNullSafe(LandscapeInfo.normalizeId(landscapeId), normalizedNewLandscapeId)) {
					selectLandscape(newLandscapeId, updateNow);
				}
			}
		}
	}

	@MainThread
    public void setLandscape(String landscapeId, boolean useTransition) {
		setLandscapeWithTransition(landscapeId, useTransition, false);
    }

	@MainThread
    public void setLandscapeWithTransition(String landscapeId, boolean useTransition, boolean force) {
        GeneralUtils.assertMainThread();
        if (preloading) {
            throw new IllegalStateException("still preloading");
        }
        if (landscapeId == null) {
            return;
        }
        if (landscapeId.startsWith("content")) {
            LandscapeImportTask task = new LandscapeImportTask(Uri.parse(landscapeId));
            task.onFinishSignal.add(new ImportDoneListener(this, task, force, useTransition));
            glThread.post(new ImportStartTask(this, task, useTransition));
            return;
        }
        applyLandscape(landscapeId, force, useTransition, false);
    }

	/**
	 * Not allowed during the preload. A stale landscape load is recorded and cancelled, and a null
	 * id or the already shown id is ignored. The new select task replaces and cancels any pending
	 * one. The GL thread then gets both the resolved and the given id.
	 */
	public void atomicSelectLocation(String locationId, boolean updateNow) {
		if (this.preloading) throw new IllegalStateException("still preloading");
        if (landscapeLoadTask != null) {
            AppLog.recordCrash("myLandscapePreloadTask is not null for no reason, 2", GeneralUtils.stackTraceToString((Throwable) landscapeLoadTask.constructionStack));
            landscapeLoadTask.cancel();
            landscapeLoadTask = null;
        }
        if (locationId == null) {
            AppLog.error("atomicSelectLocation(), locationId=null, skipped");
            return;
        }
        Location location = this.getLocationHolder().getLocation();
        if (GeneralUtils.equalsNullSafe(locationId, location.getId())) {
            return;
        }
		DebugScreenHolder holder = this.getStageHolder();
		YoStage stage = holder.debugView.yoStage;

		LocationSelectTask selectTask = new LocationSelectTask(stage, locationId);
        if (locationSelectTask != null) {
            locationSelectTask.cancel();
        }
        locationSelectTask = selectTask;

		selectTask.onFinishCallback = landscapeCallback;
        landscapeManager.getTaskRunner().run(selectTask, updateNow);
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		String resolvedLocationId = locationManager.resolveId(locationId);
		glThread.post(new AtomicSelectTask(this, holder, resolvedLocationId, locationId));
    }

	@MainThread
    final void applyLandscape (String landscapeId, boolean force, boolean useTransition, boolean isNative) {
        GeneralUtils.assertMainThread();
        Location location = getLocationHolder().getLocation();
        LocationManager locationManager = location.getManager();
        LocationInfo locationInfo = location.resolveCityInfo();
        boolean isGeoLocation = false;
        if (location.isGeoLocation() && "#global".equals(locationInfo.resolveLandscapeId())) {
            isGeoLocation = true;
        }
        if (isGeoLocation) {
            GeoLocationInfo i = location.getGeoLocationInfo();
            if (GeneralUtils.equalsNullSafe(i.getLandscape(), landscapeId) && !force) {
                return;
            }
            locationInfo.setLandscapeId("#global");
            i.setLandscape(landscapeId);
        } else if (GeneralUtils.equalsNullSafe(locationInfo.getLandscapeId(), landscapeId) && !force) {
            return;
        } else {
            locationInfo.setLandscapeId(landscapeId);
        }
        locationInfo.apply();
        locationManager.invalidate();
        locationManager.apply();
        if (NativeLandscapes.contains(landscapeId)) {
            SettingsPrefs.setLastLandscapeId(landscapeId);
        }

		glThread.post(new ApplyLandscapeTask(this, landscapeId, useTransition));
    }


	/**
	 * Main thread only. Underflow is reported, with a throw in strict mode, and reset to 0: a
	 * close with no open goes 0 to -1 and back to 0. In strict mode the throw comes before the
	 * reset, so the counter stays at -1. The GL task is skipped while glThread is null.
	 */
	public void afterNativeUiClosed() {
		AppLog.debug("App.afterNativeUiClosed(), myNativeUiCounter=" + nativeUiCounter);
		java.lang.Thread t = Thread.currentThread();
		if (t != App.getInstance().mainThreadController.getThread()) {
			throw new RuntimeException("not main thread");
		}
		nativeUiCounter--;
		int counter = nativeUiCounter;
		if (counter < 0) {
			Crashlytics.setInt("myNativeUiCounter", counter);
			IllegalStateException cr = new IllegalStateException("myNativeUiCounter < 0");
			if (AppLog.strictMode) {
				throw cr;
			} else {
				Crashlytics.logException(cr);
			}
			nativeUiCounter = 0;
		}
		onNativeUiClosedSignal.dispatch(null);
		ThreadController threadController = this.glThread;
		if (threadController == null) {
			return;
		}
		threadController.post(new NativeUiClosedTask(this));
	}
}
