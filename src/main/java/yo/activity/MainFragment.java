/*
 * Hosts the main weather screen. onCreateView builds an AppHostModel, which owns the GL thread and
 * stage, plus the helper controllers and listeners, and onDestroyView tears them down under the
 * same conditions. Work that needs the model waits on appReady: early intents, launch params,
 * activity results, storage permission results and landscape organizer results are parked in
 * pending fields, and afterAppReady replays them. Native screens opened over the scene are
 * bracketed by pauseGlThread and a matching resumeGlThread, usually called from
 * dispatchActivityResult. resumeCount, shared with onResume and onPause, decides when the whole
 * application is paused and its state saved.
 */
package yo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.deskclock.AlarmInitReceiver;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

import app.runtime.AppLog;
import app.runtime.App;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;
import astro.GeoLocation;
import app.download.FilePurgeManager;
import app.locale.RsLocale;
import app.task.composite.CompositeTask;
import codec.base64.Base64Codec;
import app.MainAppController;
import app.PermissionCallback;
import app.main.model.LocationHolder;
import app.debug.FpsOverlay;
import app.debug.DebugScreenHolder;
import app.main.view.LandscapeView;
import mobile.landscape.info.util.LandscapeIdUtil;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;
import rs.lib.time.TimeKeeper;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.FileUtils;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;
import yo.activity.guide.GalleryGuide;
import yo.activity.guide.Guide;
import yo.activity.guide.GuideManager;
import yo.activity.guide.NewLandscapesGuide;
import yo.activity.guide.TimedGuide;
import yo.app.view.ads.ExitAdController;
import yo.app.view.ads.InterstitialController;
import yo.host.AppHost;
import yo.host.RemoteConfig;
import yo.host.startup.AppConfig;
import yo.host.startup.StoreConfig;
import yo.host.storage.Options;
import yo.host.config.options.PhotoOptions;
import yo.host.storage.SettingsPrefs;
import yo.host.storage.SoundOptions;
import yo.host.feature.EditionConflictDialog;
import yo.host.feature.WeatherStageController;
import yo.host.help.HelpController;
import yo.host.feature.purchase.PurchaseController;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.landscape.LandscapeOrganizerFragment;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.data.LandscapeIntentData;
import yo.host.ui.location.organizer.LocationOrganizer;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.host.ui.location.organizer.event.LocationOrganizerEvent;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.options.SettingsActivity;
import yo.host.ui.options.WeatherSettingsActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationConstants;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.valdero.activity.ValdeRoActivity;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;
import yo.radar.RadarActivity;
import yo.radar.tile.params.RadarParams;

public class MainFragment extends BaseFragment {
    /**
     * Static, so every instance shares it; it only turns on the extra lifecycle debug logs.
     */
    public static boolean debugMode;
    /**
     * Static. When set, the lifecycle methods skip all controller work and go straight to the
     * superclass, and onCreateView returns the bare inflated view.
     */
    private static boolean disposed;
    /**
     * Kept from onCreate because the location organizer that restores from it is only built later,
     * in afterAppReady.
     */
    private Bundle savedState;
    /**
     * Launch params from onNewIntent. handleBillingAndPendingInput applies them on the GL thread
     * once the app is ready and the fragment is not paused.
     */
    private LaunchParams pendingAppReadyInput;
    /**
     * Intent parked by handleIntent while appReady is false; afterAppReady passes it to
     * handleNewIntent and clears it.
     */
    private Intent pendingIntent;
    /**
     * A single slot: a second result arriving before readiness overwrites the first, and an error
     * is logged.
     */
    private ActivityResult pendingActivityResult;
    /**
     * Set by requestLocationPermission and cleared by onRequestPermissionsResult just before the
     * callback runs.
     */
    private PermissionCallback pendingLocationPermission;
    /**
     * Set by requestStoragePermission and cleared by completeStoragePermission only after the
     * callback has run.
     */
    private PermissionCallback pendingStoragePermission;
    private GuideManager guideController;
    private NotificationHandler notificationHandler;
    private ObserverPanel landscapeLoader;
    private ShareController shareController;
    /**
     * onResume reads and clears it, then calls share() once.
     */
    private boolean needsLandscapeRefresh;
    private WeatherStageController weatherStageController;
    private PhotoController feedbackController;
    private LocationController locationController;
    private FpsOverlay fpsOverlay;
    private AppIndexManager appIndexManager;
    private AlarmHandler notificationManager;
    private AnalyticsTracker analyticsTracker;
    HelpController helpController;
    private PurchaseController purchaseController;
    LocationOrganizer locationOrganizer;
    BackStackController backStackController;
    private ExitAdController exitAdController;
    private StoreController storeController;
    private WallpaperPresenter wallpaperPresenter;
    private boolean searchOpened;
    Timer idleTimer;
    /**
     * Snapshot of the current location's info, taken in initLocationListeners and onDestroyView.
     * openRadar falls back to its earth position when the location has no coordinates of its own.
     */
    LocationInfo currentLocationInfo;
    /**
     * False until the first openLandscapeOrganizer in this instance; only that first open sends
     * extra_scroll_to_selected=false.
     */
    private boolean scrollToSelectedShown;
    /**
     * Organizer result that arrived before the app was ready; afterAppReady hands it back to
     * onLandscapeOrganizerResult.
     */
    private LandscapeIntentData pendingLandscapeResult;
    protected AppHostModel glController;
    private RelativeLayout rootLayout;
    /**
     * True only when onCreate got no saved state; onCreateView handles the launch intent only
     * then.
     */
    private boolean freshStart;
    /**
     * Listener objects are kept in fields so that onDestroyView can pass the very same instances
     * to the signals' remove calls.
     */
    private EventListener splashHideListener=new LandscapeRefreshListener(this);
    private EventListener screenStateListener=new FragmentDestroyListener(this);
    private EventListener appReadyListener=new FragmentRefreshListener(this);
    private EventListener disposeListener=new NoOpEventListener(this);
    private EventListener activityListener=new ResumeEventListener(this);
    private EventListener idleResetListener=new TimeEventListener(this);
    private EventListener optionsListener=new UpdateEventListener(this);
    Observer<LandscapeIntentData> landscapeResultObserver=new LandscapeResultObserver(this);
    Observer<Boolean> landscapeStateObserver=new LandscapeOrganizerStateObserver(this);
    private EventListener timerListener=new StageUpdateListener(this);
    private EventListener locationSelectListener=new LocationSelectListener(this);
    private EventListener startSignalListener=new DownloadStartListener(this);
    private EventListener finishSignalListener=new DownloadFinishListener(this);
    private EventListener locationListener=new LocationDeltaListener(this);
    private GoogleGeoLocationMonitor.LocationInfoCallback geoLocationMonitorListener=new FragmentCallback(this);
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment; onSearchClosed
     * posts its delayed task through it.
     */
    private Handler uiHandler=new Handler();
    private boolean hasWindowFocus=false;
    private boolean started=false;
    /**
     * Set once by afterAppReady. It splits each lifecycle method into work that may run before the
     * model is ready and work that must wait.
     */
    boolean appReady=false;
    /**
     * Set by initLocationListeners, so that onDestroyView removes the location and landscape
     * listeners only if they were added.
     */
    private boolean locationListening=false;
    /**
     * True from onPostResume until onPause; storePendingResult defers its action while it is
     * false.
     */
    private boolean resumed=false;
    /**
     * -1 means no follow-up action is waiting for onPostResume.
     */
    private int pendingPostResumeRequest=-1;
    /**
     * -2 means no stored result. The sentinel cannot be 0 or -1, since those are PackageManager's
     * granted and denied values.
     */
    private int pendingPermissionRequest=-2;
    private int pendingRequestCode=-1;
    /**
     * Counts holders of the running app: onResume and pauseGlThread add one, while onPause and
     * resumeGlThread remove one. The application is paused and saved only when onPause brings it
     * to zero.
     */
    private int resumeCount=0;
    /**
     * Only feeds the error log in onCreateView; a repeated call is reported but still proceeds.
     */
    private int createCount=0;
    long startTimeMs=0L;
    /**
     * True opens the landscape organizer as a child fragment; false opens
     * LandscapeOrganizerActivity with request code 3.
     */
    private boolean inlineLandscapeOrganizer=true;

    /**
     * Reapplies the sound volume for the current paused state.
     */
    @MainThread
    final void refreshScreenState(){
        this.updateSoundVolume();
        AppHost.getInstance().getModel().getLocationManager();
    }

    final void hideSplash(){
        // GONE, so the splash stops taking layout space.
        this.view.findViewById(yo.app.R.id.splash_view).setVisibility(View.GONE);
    }

    /**
     * Releases the resumeCount that pauseGlThread took when the returning screen was opened;
     * dispatchActivityResult calls it only for live results.
     */
    final void resumeGlThreadAfterResult(){
        this.resumeGlThread();
    }

    /**
     * Detaches both of the organizer view model's LiveData streams from this fragment. Does
     * nothing when the container holds no organizer fragment.
     */
    private void unbindLandscapeObservers(){
        LandscapeOrganizerFragment fragment=this.findLandscapeOrganizerFragment();
        if(fragment==null){
            return;
        }
        LandscapeOrganizerViewModel model=ViewModelProviders.of(fragment).get(LandscapeOrganizerViewModel.class);
        model.getResultLiveData().removeObservers(this);
        model.getStateLiveData().removeObservers(this);
    }

    /**
     * Looks up HttpResponseCache by reflection and flushes the installed cache, if there is one,
     * to storage. Any exception, such as a missing class or method, is swallowed, so onPause never
     * fails here.
     */
    private void flushHttpResponseCache(){
        try{
            Object cache=Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null);
            if(cache!=null){
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache);
            }
        }
        catch(Exception ex){
        }
    }

    @Nullable
    private LandscapeOrganizerFragment findLandscapeOrganizerFragment(){
        return (LandscapeOrganizerFragment)this.getChildFragmentManager().findFragmentById(yo.app.R.id.landscape_organizer_container);
    }

    /**
     * Subscribes to location changes, landscape changes and landscape manager callbacks. It
     * returns at once after teardown has set isLoaded. locationListening tells onDestroyView to
     * remove the two signal listeners again.
     */
    final void initLocationListeners(){
        if(this.isLoaded){
            return;
        }
        this.locationListening=true;
        Location location=this.glController.getLocationHolder().getLocation();
        this.currentLocationInfo=this.glController.getLocationHolder().getLocation().getInfo();
        location.onChange.add(this.locationListener);
        this.glController.getStageHolder().debugView.yoStage.onLandscapeChange.add(this.locationSelectListener);
        this.glController.getLandscapeManager().callback=new LandscapeManagerCallback(this);
    }

    /**
     * Callers check for null first, so a null here throws. The values are copied to locals and the
     * field is cleared before the post, so the runnable never reads a cleared field and a later
     * resume does not apply the same launch params twice.
     */
    private void applyPendingAppReadyInput(){
        LaunchParams input=this.pendingAppReadyInput;
        if(input==null){
            throw new RuntimeException("myAppReadyInput is null");
        }
        long localDay=input.localDay;
        long localTime=input.localTime;
        String locationId=input.locationId;
        String landscapeId=input.landscapeUri;
        this.pendingAppReadyInput=null;
        this.glController.glThread.post(new ApplySelectionRunnable(this, localDay, localTime, locationId, landscapeId));
    }

    /**
     * Hides the fragment without removing it, so it can be shown again. commitNow applies the hide
     * before the view model is told.
     */
    private void closeLandscapeOrganizer(){
        // Resets the analytics screen that addLandscapeOrganizerFragment set.
        App.getInstance().analytics.setCurrentScreen(this.getActivity(), null, null);
        FragmentManager fm=this.getChildFragmentManager();
        Fragment fragment=fm.findFragmentById(yo.app.R.id.landscape_organizer_container);
        if(fragment!=null&&fragment.isVisible()){
            fm.beginTransaction().hide(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitNow();
            LandscapeOrganizerViewModel model=ViewModelProviders.of(fragment).get(LandscapeOrganizerViewModel.class);
            model.onHidden();
            // Only the result stream is detached here; bindLandscapeObservers attaches it again
            // when the hidden fragment is reused on the next open.
            model.getResultLiveData().removeObservers(this);
        }
    }

    /**
     * Called from onResume only when crash reports are enabled in the store config.
     */
    private void checkForUpdates(){
        CrashManager.register(this.getActivity(), AppConfig.getHockeyAppId(), new AutoSendCrashManager(this));
    }

    /**
     * Called from onCreateView for beta store builds only.
     */
    private void registerUpdates(){
        UpdateManager.register(this.getActivity(), AppConfig.getHockeyAppId());
    }

    /**
     * Runs only when resumeCount reaches zero, meaning the fragment is paused and no native screen
     * holds a count. The controller pauses first and then saves its state.
     */
    @MainThread
    private void onApplicationPause(){
        if(debugMode){
            AppLog.debug("onApplicationPause()");
        }
        this.glController.pauseApplication();
        this.glController.saveState();
    }

    /**
     * With no interstitial controller, nothing is shown.
     */
    private void showInterstitial(){
        InterstitialController controller=this.glController.getInterstitialController();
        if(controller!=null){
            controller.requestShow();
        }
    }

    /**
     * Shared tail of onResume and afterAppReady. When billing is on, the billing service must
     * exist or this throws, and purchases are rechecked. Launch params left by onNewIntent are
     * then applied.
     */
    private void handleBillingAndPendingInput(){
        if(AppConfig.isBillingEnabled()){
            if(AppHost.getInstance().getModel().getLicenseManager().getBillingService()==null){
                throw new IllegalStateException("BillingController is null");
            }
            this.storeController.checkPurchases();
        }
        if(this.pendingAppReadyInput!=null){
            this.applyPendingAppReadyInput();
        }
    }

    /**
     * Pairs with onSearchOpened. The GL thread resumes at once, and SearchClosedTask runs 300 ms
     * later on the UI handler.
     */
    final void onSearchClosed(){
        AppLog.debug("MainFragment.onSearchClosed()");
        this.resumeGlThread();
        this.uiHandler.postDelayed(new SearchClosedTask(this), 300L);
    }

    /**
     * The pause raises resumeCount, so the onPause caused by the search screen does not pause the
     * application.
     */
    final void onSearchOpened(){
        AppLog.debug("MainFragment.onSearchOpened()");
        this.pauseGlThread();
    }

    /**
     * Starts app indexing on every start once the app is ready. A search left open in saved
     * state is reopened once, and the flag is cleared.
     */
    @MainThread
    private void startAppIndexingAndReopenSearch(){
        this.appIndexManager.start();
        if(this.searchOpened){
            this.locationOrganizer.open(false);
            this.searchOpened=false;
        }
    }

    private void stopAppIndexing(){
        this.appIndexManager.stop();
    }

    /**
     * If no activity handles the daydream settings action, a translated error toast is shown
     * instead.
     */
    @TargetApi(18)
    private void openDreamSettings(){
        try{
            Intent intent=new Intent("android.settings.DREAM_SETTINGS");
            ActivityUtil.canResolve(this.getActivity(), intent);
            this.startActivity(intent);
        }
        catch(ActivityNotFoundException ex){
            Toast.makeText(this.getActivity(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown by onCreateView when the native library or resources failed to load; onCreateView then
     * returns without building any controller.
     */
    private void showIncompatibleDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getActivity());
        builder.setMessage(RsLocale.translate("This version of the app is not compatible with your device.")+" "
                +RsLocale.translate("Please, install YoWindow from Google Play."));
        builder.setTitle(":(");
        builder.setPositiveButton(RsLocale.translate("Open Google Play"), new OpenGooglePlayClickListener(this));
        builder.setOnDismissListener(new FragmentDismissListener(this));
        builder.create().show();
    }

    /**
     * Called at the end of afterAppReady to apply volume and system UI once the model exists.
     */
    @MainThread
    final void applyDisplaySettings(){
        this.updateSoundVolume();
        this.updateSystemUiVisibility();
    }

    /**
     * Detaches the observers first, then removes the fragment. commitAllowingStateLoss lets this
     * run even after state is saved, as when onCreateView of a recreated fragment calls it.
     */
    final void removeLandscapeOrganizer(){
        AppLog.info("MainFragment", "removeLandscapeOrganizer");
        if(this.findLandscapeOrganizerFragment()==null){
            return;
        }
        this.unbindLandscapeObservers();
        this.getChildFragmentManager().beginTransaction().remove(this.findLandscapeOrganizerFragment()).commitAllowingStateLoss();
    }

    /**
     * Starts the new landscapes guide, forced, unless a guide is already running. handleNewIntent
     * calls it for the new landscapes action.
     */
    private void showGuide(){
        if(this.guideController.getCurrentGuide()!=null){
            return;
        }
        TimedGuide guide=new NewLandscapesGuide(this.guideController);
        guide.forced=true;
        this.guideController.startGuide(guide);
    }

    /**
     * Called after several activity results. It rethrows a stored launch error or clock error, so
     * either one surfaces on the main thread as an exception.
     */
    private void checkRuntimeErrors(){
        if(AppHost.getInstance().launchError!=null){
            throw new RuntimeException(AppHost.getInstance().launchError);
        }
        RuntimeException error=TimeKeeper.error;
        if(error!=null){
            throw error;
        }
    }

    /**
     * Must run on the main thread. The window stays non-fullscreen only when the status bar pref
     * is on and either the API is 19 or higher or the fullscreen pref is off. Example: on API 17
     * with both prefs on, the else branch runs and the window goes fullscreen.
     */
    private void applyWindowFlags(){
        if(Thread.currentThread()!=App.getInstance().mainThreadController.getThread()){
            throw new RuntimeException("Not main thread");
        }
        if(SettingsPrefs.isStatusBarVisible()&&(Build.VERSION.SDK_INT>=19||!SettingsPrefs.isFullScreen())){
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Under the FLAG_FORCE_NOT_FULLSCREEN mask this clears that flag. Together with
            // clearFlags it leaves the window non-fullscreen.
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else{
            // Sets FLAG_FULLSCREEN under its own mask.
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Request code 12. handleLandscapeSettingsResult processes the result before the GL thread is
     * resumed.
     */
    public void openWeatherSettings(){
        this.glController.getLocationHolder();
        Intent intent=new Intent(this.getActivity(), WeatherSettingsActivity.class);
        this.pauseGlThread();
        this.startActivityForResult(intent, 12);
    }

    /**
     * Same call that onResume makes when needsLandscapeRefresh is set.
     */
    public void releaseLandscapeTask(){
        this.shareController.share();
    }

    /**
     * Posts StageRefreshTask to the GL thread of the current controller, which must exist.
     */
    public void queueGlThreadJob(){
        this.getGlController().glThread.post(new StageRefreshTask(this));
    }

    /**
     * Main thread only, or it throws. Demo mode sets its fixed flags and stops; otherwise
     * fullscreen follows the pref, and kiosk mode then overrides it.
     */
    public void updateSystemUiVisibility(){
        if(Thread.currentThread()!=App.getInstance().mainThreadController.getThread()){
            throw new RuntimeException("Not main thread");
        }
        if(AppLog.demoMode){
            this.rootLayout.setSystemUiVisibility(1028);
            return;
        }
        this.applyFullscreen(SettingsPrefs.isFullScreen());
        if(AppLog.kioskMode){
            // Kiosk mode replaces the flags set by applyFullscreen with SYSTEM_UI_FLAG_FULLSCREEN
            // only.
            this.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void updateSoundVolume(){
        // The sound manager is muted (volume 0) while paused is true. onPause sets it true and
        // onResume sets it false, so playback follows the foreground state.
        float volume=SoundOptions.getVolume();
        float value=this.paused?0.0F:volume;
        this.glController.getSoundManager().setVolume(value);
    }

    /**
     * Results arriving before afterAppReady are held, and only the last one is kept. afterAppReady
     * replays it with liveResult=false, so the GL thread is not resumed a second time.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        AppLog.debug("onActivityResult(), requestCode="+requestCode);
        if(this.appReady){
            this.dispatchActivityResult(requestCode, resultCode, data, true);
            return;
        }
        if(this.pendingActivityResult!=null){
            AppLog.error("onActivityResult(), myAppReadyActivityResult is not null, overwritten");
        }
        this.pendingActivityResult=new ActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing is set up after a dispose. paused starts from the activity's paused state.
     * freshStart is true only without saved state, so a recreated fragment does not handle the
     * launch intent again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(disposed){
            return;
        }
        this.savedState=savedInstanceState;
        this.freshStart=savedInstanceState==null;
        this.paused=((MainActivity)this.getActivity()).isPaused();
        if(!this.freshStart){
            // Written by onSaveInstanceState. afterAppReady or onStart reopens the search once the
            // app is ready, and the flag is then cleared.
            this.searchOpened=savedInstanceState.getBoolean("key_search_opened", false);
        }
    }

    /**
     * Inflates the root view, then either shows a blocking dialog and returns early, or builds the
     * helper controllers and the AppHostModel. An early return leaves glController null, which
     * onStart, onResume, onPause, onStop, onDestroy and onDestroyView treat as not set up, so they
     * only call the superclass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        if(debugMode){
            AppLog.debug("MainFragment.onCreate(), action="+this.getActivity().getIntent().getAction());
        }
        Intent intent=this.getActivity().getIntent();
        long startTime=System.currentTimeMillis();
        this.view=inflater.inflate(yo.app.R.layout.mobile_root_fragment, container, false);
        if(disposed){
            return this.view;
        }
        DeviceConfig.startupFlag=false;
        this.getActivity().getWindow().setBackgroundDrawable(null);
        if(AppHost.getInstance().launchError!=null){
            this.showLaunchErrorDialog(AppHost.getInstance().launchError);
            return this.view;
        }
        if(App.libraryLoadError){
            this.showIncompatibleDialog();
            Crashlytics.logException(new RuntimeException("Rslib load error reported"));
            return this.view;
        }
        if(App.resourceNotFoundError){
            this.showIncompatibleDialog();
            Crashlytics.logException(new RuntimeException("Resource NOT found dialog shown"));
            return this.view;
        }
        // A second onCreateView in one instance is logged as an error and still builds everything
        // again.
        ++this.createCount;
        if(this.createCount>1){
            AppLog.error("MainFragment.onCreate() called more than 1 time, count="+this.createCount);
        }
        if(StoreConfig.store==AppConfig.Store.BETA){
            this.registerUpdates();
        }
        // onDestroyView later disposes, resets or drops each helper created here.
        this.guideController=new GuideManager(this);
        this.helpController=new HelpController(this);
        this.notificationHandler=new NotificationHandler(this);
        this.landscapeLoader=new ObserverPanel(this);
        this.shareController=new ShareController(this);
        this.weatherStageController=new WeatherStageController(this);
        this.appIndexManager=new AppIndexManager(this);
        this.notificationManager=new AlarmHandler(this);
        this.analyticsTracker=new AnalyticsTracker(this);
        this.exitAdController=new ExitAdController(this);
        this.feedbackController=new PhotoController(this);
        this.wallpaperPresenter=new WallpaperPresenter(this);
        this.locationController=new LocationController(this);
        RelativeLayout layout=this.rootLayout=(RelativeLayout)this.view.findViewById(yo.app.R.id.main_content);
        // Runs only without saved state, so a recreated fragment does not act on the launch intent
        // again. Since appReady is still false, intents not sent to the photo editor or the
        // edition dialog are parked in pendingIntent.
        if(this.freshStart){
            this.handleIntent(intent);
        }
        // Launch params are parsed from the same intent in every case and given to the controller
        // before its onCreate.
        LaunchParams info=new LaunchParams();
        info.parse(intent);
        this.glController=new AppHostModel(this);
        MainAppController controller=this.glController;
        controller.launchParams=info;
        // The four signal listeners are attached before glController.onCreate runs; onDestroyView
        // removes the same four instances.
        controller.onCreateSignal.add(this.splashHideListener);
        this.glController.onHostReadySignal.add(this.screenStateListener);
        this.glController.onSettingsSignal.add(this.appReadyListener);
        this.glController.onDisposeSignal.add(this.disposeListener);
        this.glController.onCreate();
        this.glController.onViewCreated(layout);
        ((MainActivity)this.glController.getFragment().getActivity()).onEvent.add(this.activityListener);
        // STREAM_MUSIC, so the volume keys adjust the app's sounds.
        this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A 5000 ms timer that feeds timerListener. It is started only in afterAppReady, which is
        // also when screen changes begin reaching idleResetListener.
        this.idleTimer=new Timer(5000L, 1);
        this.idleTimer.dispatcher.add(this.timerListener);
        this.backStackController=new BackStackController(this.glController, this);
        String rootLocation=info.locationId;
        // When the launch names a location, it becomes the root of the back stack.
        if(rootLocation!=null){
            this.backStackController.changeRootLocation(rootLocation);
        }
        long endTime=System.currentTimeMillis();
        // A recreated fragment can get an organizer fragment back from the child fragment manager.
        // It is removed, so the next openLandscapeOrganizer creates a fresh one.
        if(savedInstanceState!=null&&this.findLandscapeOrganizerFragment()!=null){
            this.removeLandscapeOrganizer();
        }
        AppLog.debug("MainFragment.onCreateView(), ms="+(endTime-startTime));
        return this.view;
    }

    /**
     * Sets isLoaded, so that late calls to afterAppReady or initLocationListeners return without
     * doing anything.
     */
    @Override
    public void onDestroy(){
        if(!disposed&&this.glController!=null){
            this.isLoaded=true;
            if(debugMode){
                AppLog.debug("MainFragment.onDestroy()");
            }
            super.onDestroy();
            return;
        }
        super.onDestroy();
    }

    /**
     * Undoes onCreateView and afterAppReady. isLoaded is set first, so ready callbacks that arrive
     * during teardown return early. Parts added only after readiness, or only when
     * locationListening was set, are removed under the same conditions, since their objects may
     * not exist otherwise.
     */
    @Override
    public void onDestroyView(){
        if(!disposed&&this.glController!=null){
            this.isLoaded=true;
            if(debugMode){
                AppLog.debug("MainFragment.onDestroyView()");
            }
            this.glController.onCreateSignal.remove(this.splashHideListener);
            this.glController.onHostReadySignal.remove(this.screenStateListener);
            this.glController.onDisposeSignal.remove(this.disposeListener);
            this.glController.onSettingsSignal.remove(this.appReadyListener);
            this.rootLayout=null;
            SettingsPrefs.setLastExitTime(TimeUtil.now());
            HelpController helpController=this.helpController;
            if(helpController!=null){
                helpController.detach();
            }
            this.notificationHandler.clear();
            this.notificationHandler=null;
            GuideManager guideManager=this.guideController;
            if(guideManager!=null){
                guideManager.cancel();
                this.guideController=null;
            }
            PurchaseController purchase=this.purchaseController;
            if(purchase!=null){
                purchase.dispose();
                this.purchaseController=null;
            }
            this.idleTimer.dispatcher.remove(this.timerListener);
            this.idleTimer=null;
            this.landscapeLoader.dispose();
            this.landscapeLoader=null;
            this.shareController.release();
            this.shareController=null;
            this.weatherStageController.dispose();
            this.weatherStageController=null;
            this.appIndexManager.reset();
            this.appIndexManager=null;
            this.notificationManager.silenceAlarm();
            this.notificationManager=null;
            this.feedbackController=null;
            this.locationController=null;
            this.analyticsTracker.reset();
            this.analyticsTracker=null;
            FpsOverlay watcher=this.fpsOverlay;
            if(watcher!=null){
                watcher.stop();
                this.fpsOverlay=null;
            }
            this.exitAdController.dispose();
            this.exitAdController=null;
            StoreController store=this.storeController;
            if(store!=null){
                store.dispose();
                this.storeController=null;
            }
            // The landscape view is taken out of main_content and stops feeding idleResetListener.
            DebugScreenHolder stageHolder=this.glController.getStageHolder();
            if(stageHolder!=null){
                LandscapeView surfaceView=stageHolder.screen;
                if(surfaceView!=null){
                    RelativeLayout contentView=(RelativeLayout)this.view.findViewById(yo.app.R.id.main_content);
                    surfaceView.onChange.remove(this.idleResetListener);
                    contentView.removeView(surfaceView);
                }
            }
            // locationOrganizer and the geolocation callback exist only after afterAppReady, hence
            // the guard.
            if(this.appReady){
                ((GoogleGeoLocationMonitor)AppHost.getInstance().getModel().getLocationManager().getGeoLocationMonitor()).setCallback(null);
                this.locationOrganizer.dispose();
                Options.getInstance().onChange.remove(this.optionsListener);
            }
            if(this.locationListening){
                Location currentLocation=this.glController.getLocationHolder().getLocation();
                this.currentLocationInfo=currentLocation.getInfo();
                currentLocation.onChange.remove(this.locationListener);
                stageHolder.debugView.yoStage.onLandscapeChange.remove(this.locationSelectListener);
            }
            if(AppLog.debugEnabled){
                CompositeTask downloadTask=FilePurgeManager.getInstance().getTaskGroup();
                downloadTask.onStartSignal.remove(this.startSignalListener);
                downloadTask.onFinishSignal.remove(this.finishSignalListener);
            }
            ((MainActivity)this.glController.getFragment().getActivity()).onEvent.remove(this.activityListener);
            // The controller is disposed only after its listeners are off its signals, and the
            // reference is then dropped.
            this.glController.dispose();
            this.glController=null;
            this.view=null;
            this.backStackController.dispose();
            this.wallpaperPresenter.reset();
            // Runs while the child fragment manager can still find the organizer fragment.
            this.unbindLandscapeObservers();
            super.onDestroyView();
            return;
        }
        super.onDestroyView();
    }

    /**
     * Sound muting and the application pause wait for readiness. Example: a resumed fragment holds
     * 1; opening settings through pauseGlThread makes 2, and onPause drops it to 1, so the app
     * stays alive for the return. Leaving from the plain screen drops 1 to 0, and
     * onApplicationPause saves state.
     */
    @Override
    public void onPause(){
        if(!disposed&&this.glController!=null){
            if(debugMode){
                AppLog.debug("MainFragment.onPause()");
            }
            super.onPause();
            this.paused=true;
            --this.resumeCount;
            Tracking.stopUsage(this.getActivity());
            this.resumed=false;
            this.glController.pause();
            if(!this.appReady){
                return;
            }
            this.notificationManager.onResume();
            this.updateSoundVolume();
            if(this.resumeCount==0){
                this.onApplicationPause();
            }
            // Runs on every pause after the app is ready, whether or not the application pause
            // ran.
            this.flushHttpResponseCache();
            return;
        }
        super.onPause();
    }

    /**
     * An empty grant array, which arrives when the request is interrupted, is ignored and leaves
     * the pending callback set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        if(debugMode){
            AppLog.debug("MainFragment.onRequestPermissionsResult()");
        }
        if(grantResults.length==0){
            return;
        }
        switch(requestCode){
            case 1:{
                PermissionCallback callback=this.pendingLocationPermission;
                if(callback==null){
                    return;
                }
                this.pendingLocationPermission=null;
                // The callback is cleared before it is called, so it may start a new request.
                callback.onResult(grantResults[0]==PackageManager.PERMISSION_GRANTED);
                break;
            }
            // Before readiness, the raw grant result waits in pendingPermissionRequest for
            // afterAppReady. The callback stays set until completeStoragePermission runs it.
            case 2:{
                if(this.pendingStoragePermission==null){
                    return;
                }
                int result=grantResults[0];
                boolean granted=result==PackageManager.PERMISSION_GRANTED;
                if(this.appReady){
                    this.completeStoragePermission(granted);
                    return;
                }
                this.pendingPermissionRequest=result;
                break;
            }
        }
    }

    /**
     * resumeCount is raised before glController.resume. Window and purchase work waits until the
     * app is ready.
     */
    @Override
    public void onResume(){
        if(!disposed&&this.glController!=null){
            if(debugMode){
                AppLog.debug("MainFragment.onResume()");
            }
            super.onResume();
            Tracking.startUsage(this.getActivity());
            if(StoreConfig.crashReportEnabled){
                this.checkForUpdates();
            }
            this.paused=false;
            ++this.resumeCount;
            this.glController.resume();
            if(this.appReady){
                this.updateSoundVolume();
                this.updateSystemUiVisibility();
                this.handleBillingAndPendingInput();
            }
            // Cleared before share(), so share() runs once each time the flag is set.
            if(this.needsLandscapeRefresh){
                this.needsLandscapeRefresh=false;
                this.getShareController().share();
            }
            return;
        }
        super.onResume();
    }

    /**
     * Saves only the search-open flag and, when the search is open, the organizer's own state;
     * onCreate and afterAppReady read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if(disposed){
            return;
        }
        LocationOrganizer organizer=this.locationOrganizer;
        if(organizer!=null){
            boolean isOpen=organizer.isOpen();
            outState.putBoolean("key_search_opened", isOpen);
            if(isOpen){
                this.locationOrganizer.saveState(outState);
            }
        }
    }

    /**
     * Sets started. If the app is already ready, indexing starts here; otherwise afterAppReady
     * starts it when it sees started.
     */
    @Override
    public void onStart(){
        if(!disposed&&this.glController!=null){
            long startTime=System.currentTimeMillis();
            super.onStart();
            this.started=true;
            if(debugMode){
                AppLog.debug("MainFragment.onStart()");
            }
            this.glController.onStart();
            if(this.appReady){
                this.startAppIndexingAndReopenSearch();
            }
            AppLog.debug("MainFragment.onStart(), ms="+(System.currentTimeMillis()-startTime));
            return;
        }
        super.onStart();
    }

    /**
     * Indexing is stopped only if readiness let it start.
     */
    @Override
    public void onStop(){
        if(!disposed&&this.glController!=null){
            if(debugMode){
                AppLog.debug("MainFragment.onStop()");
            }
            this.started=false;
            if(this.appReady){
                this.stopAppIndexing();
            }
            this.glController.onStop();
            this.notificationManager.onPause();
            super.onStop();
            return;
        }
        super.onStop();
    }

    /**
     * Back that nothing on the screen took closes the screen.
     */
    @Override
    public void onBackPressed(){
        if(!this.canGoBack()&&this.getActivity()!=null){
            this.getActivity().finish();
        }
    }

    /**
     * An inactive fragment counts as paused.
     */
    @Override
    public void setActive(boolean active){
        this.paused=!active;
    }

    public PhotoController getFeedbackController(){
        return this.feedbackController;
    }

    public LocationController getLocationHelper(){
        return this.locationController;
    }

    public boolean isAppStarted(){
        return this.appReady;
    }

    /**
     * Lowers resumeCount and tells the controller that a native screen closed; it must balance an
     * earlier pauseGlThread. Throws when the GL thread is gone.
     */
    public void resumeGlThread(){
        MainAppController controller=this.glController;
        if(controller.glThread==null){
            throw new RuntimeException("glThreadController is null");
        }
        --this.resumeCount;
        controller.afterNativeUiClosed();
    }

    /**
     * Raises resumeCount before a native screen opens, so the onPause that follows does not bring
     * the count to zero.
     */
    public void pauseGlThread(){
        ++this.resumeCount;
        this.glController.beforeNativeUiOpen();
    }

    /**
     * Adds a new listener to help's weather change event on every call, then pauses the GL thread
     * and shows help.
     */
    public void openHelp(){
        this.helpController.weatherChangeEvent.add(new StageLoadListener(this));
        this.pauseGlThread();
        this.helpController.show();
    }

    /**
     * Opens the location organizer with callbacks for opening and closing. The argument to open is
     * true when no fixed home is set.
     */
    public void setupHomeSearch(){
        boolean noFixedHome=AppHost.getInstance().getModel().getLocationManager().getFixedHomeId()==null;
        HomeSearchCallback openCallback=new HomeSearchCallback(this);
        OrganizerCloseCallback closeCallback=new OrganizerCloseCallback(this);
        this.locationOrganizer.onOpened.add(openCallback);
        this.locationOrganizer.onClosed.add(closeCallback);
        this.locationOrganizer.open(noFixedHome);
    }

    /**
     * Request code 4. dispatchActivityResult passes the settings screen's result code to
     * storePendingResult, which uses it to choose a follow-up action.
     */
    @MainThread
    public void openOptionsActivity(){
        AppLog.debug("MainFragment.openOptionsActivity()");
        this.pauseGlThread();
        Intent intent=new Intent(this.getActivity(), SettingsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the screen is reused and not
        // stacked.
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 4);
    }

    /**
     * Coordinates come from the geolocation fix when the location is the geolocation, and
     * otherwise from currentLocationInfo. They are sent only when both are numbers. Request code
     * 10 only resumes the GL thread on return.
     */
    public void openRadar(){
        this.pauseGlThread();
        Location location=this.glController.getLocationHolder().getLocation();
        boolean geoLocation=location.isGeoLocation();
        double latitude=Double.NaN;
        double longitude;
        if(geoLocation){
            GeoLocationInfo geoLocationInfo=location.getGeoLocationInfo();
            latitude=geoLocationInfo.getLatitude();
            longitude=geoLocationInfo.getLongitude();
        }
        else{
            longitude=Double.NaN;
        }
        // A NaN latitude from either branch falls back to the stored location info, when there is
        // one.
        if(Double.isNaN(latitude)){
            LocationInfo locationInfo=this.currentLocationInfo;
            if(locationInfo!=null){
                GeoLocation earthPosition=locationInfo.getEarthPosition();
                latitude=earthPosition.getLatitude();
                longitude=earthPosition.getLongitude();
            }
        }
        Intent intent=new Intent(this.getActivity(), RadarActivity.class);
        if(!Double.isNaN(latitude)&&!Double.isNaN(longitude)){
            intent.putExtra("extra_lat", latitude);
            intent.putExtra("extra_long", longitude);
        }
        LocationInfo info=this.glController.getLocationHolder().getLocation().getInfo();
        RemoteConfig remoteConfig=AppHost.getInstance().getRemoteConfig();
        // Category and api depend on the country. US locations get UNITED_STATES, and api drops to
        // 0 when the remote flag is off. Listed European countries get EU, and the two literal
        // country ids get JAPAN and AUSTRALIA. Any other country keeps OTHER with api 1.
        RadarParams.LocationCategory category=RadarParams.LocationCategory.OTHER;
        String countryId=info.getCountryId();
        boolean usa=info.isUsa();
        int api=1;
        if(usa){
            category=RadarParams.LocationCategory.UNITED_STATES;
            if(!remoteConfig.getBoolean("foreca_radar_us_enabled")){
                api=0;
            }
        }
        else if(LocationConstants.isForecaEuropeanRadarCountry(countryId)){
            category=RadarParams.LocationCategory.EU;
        }
        else if("1861060".equals(countryId)){
            category=RadarParams.LocationCategory.JAPAN;
        }
        else if("2077456".equals(countryId)){
            category=RadarParams.LocationCategory.AUSTRALIA;
        }
        intent.putExtra("extra_loc_cat", category.getId());
        String baseUrl=remoteConfig.getString("foreca_radar_base_url");
        // Both ids pass through decodeKey; a value that fails Base64 decoding becomes null and is
        // sent as a null extra.
        String networkId=this.decodeKey(remoteConfig.getString("network_id_new"));
        String contentProviderId=this.decodeKey(remoteConfig.getString("content_provider_id_new"));
        intent.putExtra("extra_api", api);
        intent.putExtra("extra_base_url", baseUrl);
        intent.putExtra("extra_network_id", networkId);
        intent.putExtra("extra_content_provider_id", contentProviderId);
        intent.putExtra("extra_resolved_location_id", location.getResolvedId());
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivityForResult(intent, 10);
    }

    /**
     * Opens the upgrade URL. If no activity handles it, a second VIEW intent is tried with a store
     * listing link.
     */
    public void openWebsite(){
        String shareUrl=AppConfig.getUpgradeUrl();
        Intent intent=new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(shareUrl));
        try{
            this.startActivity(intent);
        }
        catch(ActivityNotFoundException ex){
            Intent marketIntent=new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dyowindow_free"));
            this.startActivity(marketIntent);
        }
    }

    /**
     * Asks the system picker to preselect this package's wallpaper service. No GL pause is taken,
     * and case 7 of dispatchActivityResult only logs, so the count stays balanced.
     * dispatchPostResult also reaches here for result 7.
     */
    @TargetApi(16)
    public void openLiveWallpaperPicker(){
        ComponentName componentName=new ComponentName(this.getActivity().getPackageName(), "yo.wallpaper.Wallpaper");
        Intent intent=new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName);
        try{
            this.startActivityForResult(intent, 7);
        }
        catch(ActivityNotFoundException ex){
            Toast.makeText(this.getActivity(), RsLocale.translate("Error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static bridges like this let the separate listener classes reach private methods.
     */
    static void dispatchLandscapeResult(MainFragment fragment,LandscapeIntentData result){
        fragment.onLandscapeOrganizerResult(result);
    }

    /**
     * Order matters. An edition conflict stops everything, and image VIEW or SEND intents go
     * straight to the photo editor. An alarm intent notifies the activity and still continues.
     * Whatever remains goes to handleNewIntent now, or after the app is ready.
     */
    private void handleIntent(Intent intent){
        if(debugMode){
            AppLog.debug("MainFragment.handleIntent()");
        }
        String action=intent.getAction();
        Uri data=intent.getData();
        // Fires when the other edition's package is installed too, unless the edition check is
        // disabled.
        if(!AppLog.ignoreEditionCheck&&(AppConfig.edition==AppConfig.Edition.UNLIMITED
                &&ActivityUtil.isPackageInstalled(this.getActivity(), "yo.app.free")
                ||AppConfig.edition==AppConfig.Edition.FREE&&ActivityUtil.isPackageInstalled(this.getActivity(), "yo.app"))){
            EditionConflictDialog.show(this.getActivity());
            return;
        }
        if("android.intent.action.VIEW".equals(action)&&data!=null){
            String dataType=intent.getType();
            Uri dataUri=intent.getData();
            if(FileUtils.isImageMime(dataType)||FileUtils.isImageUri(dataUri)){
                this.openValdeRo(dataUri);
                return;
            }
        }
        if("android.intent.action.SEND".equals(action)&&FileUtils.isImageMime(intent.getType())){
            this.openValdeRo((Uri)intent.getParcelableExtra("android.intent.extra.STREAM"));
            return;
        }
        if("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equalsIgnoreCase(action)){
            AppLog.debug("ACTION_ALARM_TRIGGERED");
            this.getMainActivity().onAlarmTriggered();
        }
        if(this.appReady){
            this.handleNewIntent(intent);
        }
        else{
            this.pendingIntent=intent;
        }
    }

    /**
     * Any non-null data counts, whatever the result code. The locations are invalidated and
     * applied again, and system UI and an interstitial follow.
     */
    private void handleLandscapeSettingsResult(int resultCode,Intent data){
        if(data==null){
            return;
        }
        LocationManager man=AppHost.getInstance().getModel().getLocationManager();
        man.invalidate();
        man.apply();
        this.updateSystemUiVisibility();
        this.showInterstitial();
    }

    /**
     * storeController exists only when billing is enabled, since afterAppReady creates it only
     * then.
     */
    public void setOrientationIndex(int value){
        this.storeController.open(value);
    }

    /**
     * Returns true when something consumed the back press. The order is demo and kiosk modes,
     * location organizer, landscape organizer fragment, landscape manager, back stack, then the
     * exit ad dialog. False lets onBackPressed finish the activity.
     */
    @Override
    public boolean canGoBack(){
        if(debugMode){
            AppLog.debug("MainFragment.onBackPressed()");
        }
        if(disposed){
            return false;
        }
        if(!this.appReady){
            return false;
        }
        if(AppLog.demoMode){
            this.glController.glThread.post(new StateFlushTask(this));
            return true;
        }
        if(AppLog.kioskMode){
            return true;
        }
        if(this.locationOrganizer.onBackPressed()){
            return true;
        }
        LandscapeOrganizerFragment fragment=this.findLandscapeOrganizerFragment();
        // A visible organizer first gets its own back handling. If it declines, the GL pause taken
        // when it opened is released and the organizer is hidden.
        if(fragment!=null&&fragment.isVisible()){
            LiveData<LandscapeIntentData> data=ViewModelProviders.of(fragment)
                    .get(LandscapeOrganizerViewModel.class).getResultLiveData();
            GeneralUtils.assertTrue(data.hasObservers(), "No result observers active!");
            if(data.hasObservers()&&fragment.isBackHandled()){
                return true;
            }
            this.resumeGlThread();
            this.closeLandscapeOrganizer();
            return true;
        }
        if(this.glController.getLandscapeManager().onBackPressed()){
            return true;
        }
        if(this.backStackController.canGoBack()){
            return true;
        }
        // The exit ad needs a free license, exit confirmation on, portrait orientation (1) or a
        // screen that is not large, and enough launches. Example: with a remote minimum of 3 and a
        // launch count of 2, back falls through to finishing unless debug is on.
        int orientation=this.glController.getContext().getResources().getConfiguration().orientation;
        long minLaunchCount=AppHost.getInstance().getRemoteConfig().getLong("exit_ad_minimal_launch_count");
        if(AppHost.getInstance().getModel().getLicenseManager().isFree()&&SettingsPrefs.isExitConfirmationEnabled()&&(orientation==1||!DeviceConfig.isLargeScreen)
                &&(SettingsPrefs.getLaunchCount()>=minLaunchCount||AppLog.debugEnabled)){
            this.exitAdController.openDialog();
            return true;
        }
        return false;
    }

    /**
     * A follow-up action deferred by storePendingResult runs now that the activity is fully
     * resumed, and the slot is reset to -1.
     */
    @Override
    public void onPostResume(){
        if(debugMode){
            AppLog.debug("MainFragment.onPostResume()");
        }
        this.resumed=true;
        int requestCode=this.pendingPostResumeRequest;
        if(requestCode!=-1){
            this.dispatchPostResult(requestCode);
            this.pendingPostResumeRequest=-1;
        }
    }

    /**
     * Runs once, when the model is ready, and not after teardown. It builds what needs the model,
     * then drains the pending slots: storage permission, launch input, intent, activity result,
     * landscape result. It ends by posting AppReadyTask to the GL thread.
     */
    @MainThread
    public void afterAppReady(){
        AppLog.infoFormat("MainFragment", "afterAppReady");
        if(this.isLoaded){
            return;
        }
        if(this.appReady){
            // A second call throws rather than building a second organizer and subscribing twice.
            throw new IllegalStateException("App already started");
        }
        boolean granted=true;
        this.appReady=true;
        this.analyticsTracker.trackStartup();
        this.applyWindowFlags();
        AlarmInitReceiver.a(this.getActivity());
        // Example: a stored count of 4 becomes 5, which is saved and sent as the string "5".
        long launchCount=SettingsPrefs.getLaunchCount()+1L;
        SettingsPrefs.setLaunchCount(launchCount);
        App.getInstance().analytics.setUserProperty("launch_count", ""+launchCount);
        AppHost.getInstance().analytics.logEvent("main_activity_launch", null);
        this.locationOrganizer=new LocationOrganizer(this);
        // Restores any organizer state that onSaveInstanceState wrote.
        Bundle bundle=this.savedState;
        if(bundle!=null){
            this.locationOrganizer.restoreState(bundle);
        }
        this.locationOrganizer.onFinish.add(new PageOpenListener(this));
        this.locationOrganizer.onOpenActivity.add(new OrganizerEventListener(this));
        this.locationOrganizer.permissionDispatcher.add(new ModeSwitchListener(this));
        this.locationOrganizer.onLandscapeImport.add(new LandscapeImportRequestListener(this));
        this.locationOrganizer.setBackStackController(this.backStackController);
        this.landscapeLoader.start();
        this.fpsOverlay=new FpsOverlay(this);
        this.fpsOverlay.start();
        this.idleTimer.start();
        this.exitAdController.start();
        // From here the landscape view feeds idleResetListener; onDestroyView removes it.
        this.glController.getStageHolder().screen.onChange.add(this.idleResetListener);
        int permissionResult=this.pendingPermissionRequest;
        // Anything other than -2 is a grant result that arrived before readiness; only
        // PERMISSION_GRANTED reports true.
        if(permissionResult!=-2){
            this.completeStoragePermission(permissionResult!=PackageManager.PERMISSION_GRANTED?false:granted);
        }
        if(AppConfig.isBillingEnabled()){
            this.storeController=new StoreController(this);
            this.storeController.start();
        }
        // If onStart already ran before readiness, indexing starts now; otherwise onStart will
        // start it later.
        if(this.started){
            this.startAppIndexingAndReopenSearch();
        }
        // While the fragment is paused and no native screen holds a count either, the application
        // is paused right away. When it is not paused, purchases and pending input are handled as
        // onResume would.
        if(this.paused){
            if(this.resumeCount==0){
                this.onApplicationPause();
            }
        }
        else{
            this.handleBillingAndPendingInput();
        }
        this.applyDisplaySettings();
        Options.getInstance().onChange.add(this.optionsListener);
        // A pending intent that handleNewIntent consumed suppresses the first-run guide below.
        Intent intent=this.pendingIntent;
        boolean intentHandled;
        if(intent!=null){
            intentHandled=this.handleNewIntent(intent);
            this.pendingIntent=null;
        }
        else{
            intentHandled=false;
        }
        GoogleGeoLocationMonitor geoLocationMonitor=(GoogleGeoLocationMonitor)AppHost.getInstance().getModel().getLocationManager().getGeoLocationMonitor();
        ResolvableApiException exception=geoLocationMonitor.getResolvableException();
        // The exception is cleared on the monitor before it is passed on, so it is taken only
        // once.
        if(exception!=null){
            geoLocationMonitor.clearResolvable();
            this.onResolvableApiException(exception);
        }
        // From here the monitor reports through this fragment; onDestroyView sets the callback
        // back to null.
        geoLocationMonitor.setCallback(this.geoLocationMonitorListener);
        if(!intentHandled){
            this.guideController.startFirstGuide();
        }
        ActivityResult result=this.pendingActivityResult;
        if(result!=null){
            // The replayed result passes liveResult=false because no GL pause is matched by it in this
            // fragment instance.
            this.dispatchActivityResult(result.getRequestCode(), this.pendingActivityResult.getResultCode(), this.pendingActivityResult.getData(), false);
        }
        // Parked by onLandscapeOrganizerResult; handling it here also clears the field.
        LandscapeIntentData landscapeResult=this.pendingLandscapeResult;
        if(landscapeResult!=null){
            this.onLandscapeOrganizerResult(landscapeResult);
        }
        this.locationController.start();
        // Download signals are watched only with debug on; onDestroyView removes them under the
        // same check.
        if(AppLog.debugEnabled){
            CompositeTask downloadTask=FilePurgeManager.getInstance().getTaskGroup();
            downloadTask.onStartSignal.add(this.startSignalListener);
            downloadTask.onFinishSignal.add(this.finishSignalListener);
        }
        this.glController.glThread.post(new AppReadyTask(this));
    }

    public WeatherStageController getWeatherController(){
        return this.weatherStageController;
    }

    public GuideManager getGuideController(){
        return this.guideController;
    }

    public LocationInfo getLocationInfo(){
        return this.currentLocationInfo;
    }

    public long getStartTime(){
        return this.startTimeMs;
    }

    public MainActivity getMainActivity(){
        return (MainActivity)this.getActivity();
    }

    public LocationHolder getLocationHolder(){
        return this.getGlController().getLocationHolder();
    }

    public ObserverPanel getLandscapeLoader(){
        return this.landscapeLoader;
    }

    public ShareController getShareController(){
        return this.shareController;
    }

    /**
     * Returns true when the intent was acted on, which afterAppReady uses to skip the first guide.
     * Each intent is first passed to the referrer tracker.
     */
    private boolean handleNewIntent(Intent intent){
        String action=intent.getAction();
        intent.getData();
        this.analyticsTracker.trackReferrer(intent);
        if("yo.activity.ACTION_NEW_LANDSCAPES".equals(action)){
            this.showGuide();
            return true;
        }
        // A MAIN intent counts as a notification only with origin "firebase-notification"; a plain
        // launch returns false.
        if("android.intent.action.MAIN".equalsIgnoreCase(action)
                &&GeneralUtils.equalsNullSafe(intent.getStringExtra("origin"), "firebase-notification")){
            this.notificationHandler.handleIntent(intent);
            return true;
        }
        if("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equalsIgnoreCase(action)){
            this.notificationManager.handleAlarmIntent(intent);
            return true;
        }
        return false;
    }

    static void dispatchOpenActivity(MainFragment fragment,LocationOrganizerEvent event){
        fragment.openLocationProperties(event);
    }

    static void dispatchLandscapeImport(MainFragment fragment,Uri uri,boolean addToActive){
        fragment.importLandscapeFile(uri, addToActive);
    }

    /**
     * Replaces the activity's intent, so later getIntent calls see the newest one. Its launch
     * params wait in pendingAppReadyInput for the next onResume or for afterAppReady.
     */
    @Override
    public void onNewIntent(Intent intent){
        if(disposed){
            return;
        }
        long startTime=System.currentTimeMillis();
        if(debugMode){
            AppLog.debug("MainFragment.onNewIntent(), action="+(intent!=null?intent.getAction():null));
        }
        if(this.getActivity()!=null){
            this.getActivity().setIntent(intent);
        }
        LaunchParams info=new LaunchParams();
        info.parse(intent);
        this.pendingAppReadyInput=info;
        this.handleIntent(intent);
        AppLog.debug("MainFragment.onCreateView(), ms="+(System.currentTimeMillis()-startTime));
    }

    /**
     * Only RESULT_OK is used. The recognizer's first result, its best match, becomes the location
     * search text.
     */
    private void handleSpeechResult(int resultCode,Intent data){
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        List results=data.getStringArrayListExtra("android.speech.extra.RESULTS");
        if(results!=null&&!results.isEmpty()){
            String text=(String)results.get(0);
            this.locationOrganizer.setSearchText(text);
        }
    }

    public AppHostModel getGlController(){
        return this.glController;
    }

    /**
     * Reuses the organizer fragment unless its view model reports that these params need a reload;
     * in that case it is removed and a new one is created. A new fragment is added with an
     * asynchronous commit and gets the ready listener; a reused one is rebound and shown.
     */
    private void addLandscapeOrganizerFragment(Bundle params){
        FirebaseAnalytics analytics=App.getInstance().analytics;
        FragmentActivity activity=this.getActivity();
        Fragment fragment=null;
        analytics.setCurrentScreen(activity, "Landscape Organizer", null);
        FragmentManager fm=this.getChildFragmentManager();
        Fragment existingFragment=fm.findFragmentById(yo.app.R.id.landscape_organizer_container);
        boolean reloadRequired;
        if(existingFragment!=null){
            LandscapeOrganizerParams organizerParams=LandscapeOrganizerParams.fromArgs(params);
            reloadRequired=ViewModelProviders.of(existingFragment).get(LandscapeOrganizerViewModel.class).isReloadRequired(organizerParams);
        }
        else{
            reloadRequired=false;
        }
        if(reloadRequired&&existingFragment!=null){
            this.removeLandscapeOrganizer();
        }
        else{
            fragment=existingFragment;
        }
        if(fragment==null){
            LandscapeOrganizerFragment organizerFragment=new LandscapeOrganizerFragment();
            organizerFragment.setArguments(params);
            organizerFragment.onReady.add(new LandscapeOrganizerReadyListener(this));
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(yo.app.R.id.landscape_organizer_container, organizerFragment).commit();
            return;
        }
        this.bindLandscapeObservers(fragment);
        this.showLandscapeOrganizerFragment(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(debugMode){
            AppLog.debug("onWindowFocusChanged(), hasFocus="+hasFocus);
        }
        this.hasWindowFocus=hasFocus;
    }

    /**
     * Only action 9 starts LocationPropertiesActivity, passing the event params and whether it is
     * night at the current time. Its result, request code 9, goes to handleLocationResult.
     */
    private void openLocationProperties(LocationOrganizerEvent event){
        AppLog.debug("openActivity()");
        this.pauseGlThread();
        if(event.action==9){
            Intent intent=new Intent(this.getActivity(), LocationPropertiesActivity.class);
            intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle=new Bundle();
            bundle.putAll(event.params);
            intent.putExtra("isNight", this.glController.getLocationHolder().getLocation().isNightAtGmt(TimeUtil.now()));
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 9);
        }
    }

    /**
     * Maps the settings screen's result to an action: 1 sets orientation index 0, 5 opens
     * feedback, 8 the landscape organizer, 7 the wallpaper picker, 6 dream settings when
     * resolvable, and anything else shows an interstitial.
     */
    private void dispatchPostResult(int requestCode){
        if(requestCode==1){
            this.handleOrientationRequest(0);
            return;
        }
        if(requestCode==5){
            this.feedbackController.open();
        }
        else if(requestCode==8){
            this.openLandscapeOrganizer(null);
        }
        else if(requestCode==7){
            this.openLiveWallpaperPicker();
        }
        else if(requestCode==6){
            Intent intent=new Intent("android.settings.DREAM_SETTINGS");
            if(ActivityUtil.canResolve(this.getActivity(), intent)){
                this.openDreamSettings();
            }
        }
        else{
            this.showInterstitial();
        }
    }

    /**
     * Runs the action now if the fragment is resumed; otherwise it waits for onPostResume.
     */
    private void storePendingResult(int requestCode,Intent data){
        if(!this.resumed){
            this.pendingPostResumeRequest=requestCode;
            return;
        }
        this.dispatchPostResult(requestCode);
    }

    /**
     * Null data means no change. Result code 11 asks for orientation index 1 instead. Otherwise
     * the chosen landscape, or the location's current one if none was chosen, is stored on the
     * city info, and the change is applied before GL work is posted.
     */
    @MainThread
    public void handleLandscapeOrganizerResult(int resultCode,Intent data){
        if(data==null){
            return;
        }
        if(resultCode==11){
            this.handleOrientationRequest(1);
            return;
        }
        String selectedLandscapeId=data.getStringExtra("selectedLandscapeId");
        boolean landscapeIsModified=data.getBooleanExtra("extra_landscape_modified", false);
        boolean landscapeUnlocked=data.getBooleanExtra("extra_landscape_unlocked", false);
        String landscapeName=data.getStringExtra("extra_landscape_name");
        Guide currentGuide=this.guideController.getCurrentGuide();
        if(currentGuide instanceof GalleryGuide){
            GalleryGuide galleryGuide=(GalleryGuide)currentGuide;
            if(galleryGuide.isWaitingForResult()){
                // Completes a waiting gallery guide; it is told the buttons were discovered unless
                // the extra says otherwise, and the extra defaults to true.
                galleryGuide.complete(!data.getBooleanExtra("extra_gallery_and_camera_buttons_discovery", true));
            }
        }
        Location location=this.getGlController().getLocationHolder().getLocation();
        LocationManager manager=location.getManager();
        // Applying to the geolocation also requires the current location to be the geolocation.
        boolean toGeoLocation=location.isGeoLocation()?data.getBooleanExtra("extra_select_to_geo_location", false):false;
        String item;
        if(selectedLandscapeId==null){
            item=AppHost.getInstance().getModel().findLandscapeIdForLocationId(location.getId());
        }
        else{
            item=selectedLandscapeId;
        }
        LocationInfo info=location.resolveCityInfo();
        // Example: a geolocation with landscape L chosen for it sets the city's landscape to
        // "#global", and the geo info holds L.
        if(toGeoLocation){
            GeoLocationInfo geoInfo=location.getGeoLocationInfo();
            info.setLandscapeId("#global");
            geoInfo.setLandscape(item);
        }
        else{
            info.setLandscapeId(item);
        }
        info.apply();
        manager.invalidate();
        manager.apply();
        // Only an explicit selection is recorded and reloaded on the GL thread.
        if(selectedLandscapeId!=null){
            SettingsPrefs.markLandscapeSelected();
            boolean isPhotoLandscape=LandscapeIdUtil.isPhotoLandscape(selectedLandscapeId);
            this.glController.glThread.post(new LandscapeSelectedTask(this, selectedLandscapeId, landscapeIsModified, isPhotoLandscape));
        }
        if(landscapeUnlocked){
            // An unlock replaces the interstitial.
            Toast.makeText(this.getActivity(), RsLocale.format("Landscape \"{0}\" unlocked.", landscapeName), Toast.LENGTH_LONG).show();
        }
        else{
            this.showInterstitial();
        }
    }

    /**
     * API 19 and up. The base flags depend on the status bar pref, the immersive set is ORed in
     * only when fullscreen is requested, and the result replaces the root layout's flags.
     */
    @TargetApi(19)
    private void applySystemUiFlags(boolean immersive){
        int flags;
        if(!SettingsPrefs.isStatusBarVisible()){
            flags=1028;
        }
        else{
            flags=0;
        }
        final int immersionFlags=0x404|0xa02;
        int visibility=immersive?flags|immersionFlags:flags;
        this.rootLayout.setSystemUiVisibility(visibility);
    }

    /**
     * Assumes a fragment is already in the container. The view model gets the new params and
     * onShown before the show is committed.
     */
    private void showLandscapeOrganizerFragment(Bundle params){
        FragmentManager fm=this.getChildFragmentManager();
        Fragment organizerFragment=fm.findFragmentById(yo.app.R.id.landscape_organizer_container);
        LandscapeOrganizerViewModel fragmentModel=ViewModelProviders.of(organizerFragment).get(LandscapeOrganizerViewModel.class);
        fragmentModel.applyArguments(params);
        fragmentModel.onShown();
        fm.beginTransaction().show(organizerFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * Passes the saved photo options, if any. handlePhotoResult saves the options that come back,
     * so they carry over to the next photo. Request code 8.
     */
    private void openValdeRo(Uri uri){
        Bundle params=new PhotoOptions().load();
        Intent intent=new Intent(this.getActivity(), ValdeRoActivity.class);
        intent.setAction("yo.valdero.activity.ACTION_OPEN_NEW_PHOTO");
        intent.setData(uri);
        if(params!=null){
            intent.putExtra("extra_params", params);
        }
        intent.putExtra("param_remove_source", false);
        this.pauseGlThread();
        this.startActivityForResult(intent, 8);
    }

    /**
     * The GL thread is paused only when the caller is a MainFragment. With a missing server URL
     * the method returns before that pause without starting the activity.
     */
    public static void openLocationSearchFor(Fragment fragment,String query,boolean showRecentsFirst,int requestCode){
        Intent intent=new Intent(fragment.getActivity(), LocationSearchActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.SEARCH");
        intent.putExtra("query", query);
        String locationServerUrl=YoServer.geti().locationServerUrl;
        if(locationServerUrl==null){
            AppLog.assertFail("locationServerUrl is null, skipped");
            return;
        }
        intent.putExtra("extraServerUrl", locationServerUrl);
        intent.putExtra("extraLanguage", RsLocale.languageOf(RsLocale.getLocale()));
        intent.putExtra("extra_show_recents", showRecentsFirst);
        // The GL pause is taken only for a MainFragment caller, and only once the activity is sure
        // to start.
        if(fragment instanceof MainFragment){
            ((MainFragment)fragment).pauseGlThread();
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Null data means no change. Otherwise the locations are refreshed, and an open organizer also
     * gets the result.
     */
    private void handleLocationResult(int resultCode,Intent data){
        if(data==null){
            return;
        }
        LocationManager manager=AppHost.getInstance().getModel().getLocationManager();
        manager.invalidate();
        manager.apply();
        if(this.locationOrganizer.isOpen()){
            this.locationOrganizer.onLocationPropertiesResult(resultCode, data);
        }
    }

    /**
     * API 19 and up uses system UI visibility flags. Older versions toggle window flags, and the
     * non-fullscreen branch matches applyWindowFlags.
     */
    private void applyFullscreen(boolean fullscreen){
        if(Build.VERSION.SDK_INT>=19){
            this.applySystemUiFlags(fullscreen);
        }
        else if(fullscreen){
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else{
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Runs the import on the landscape manager's task runner; the finish listener gets the task,
     * the stage and the addToActive flag.
     */
    private void importLandscapeFile(Uri uri,boolean addToActive){
        YoStage stage=this.glController.getStageHolder().debugView.yoStage;
        LandscapeImportTask task=new LandscapeImportTask(uri);
        task.onFinishSignal.add(new LandscapeImportListener(this, task, stage, addToActive));
        this.glController.getLandscapeManager().getTaskRunner().run(task, addToActive);
    }

    /**
     * liveResult is true for live results. It is false for a result replayed from afterAppReady, where
     * the matching pauseGlThread count was never taken in this instance, so
     * resumeGlThreadAfterResult must be skipped.
     */
    private void dispatchActivityResult(int requestCode,int resultCode,Intent data,boolean liveResult){
        AppLog.debug(String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode,
                resultCode));
        // Returns before any GL pause is released.
        if(this.glController.glThread==null){
            AppLog.error("glThreadController is null, skipped");
            return;
        }
        switch(requestCode){
            case 2:{
                this.handleLocationSearchResult(resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.checkRuntimeErrors();
                break;
            }
            case 3:{
                this.handleLandscapeOrganizerResult(resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.checkRuntimeErrors();
                break;
            }
            case 4:{
                // The settings screen's result code, not this request code, chooses the follow-up
                // action.
                this.storePendingResult(resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.checkRuntimeErrors();
                break;
            }
            // Opening the picker took no GL pause, so none is released here.
            case 7:{
                AppLog.debug("onLiveWallpaperPickerFinish(), resultCode="+resultCode);
                break;
            }
            case 8:{
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                // The GL thread is resumed before the photo result posts work to it.
                this.handlePhotoResult(resultCode, data);
                break;
            }
            case 9:{
                this.handleLocationResult(resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                break;
            }
            case 10:{
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                break;
            }
            case 11:{
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.shareController.hideDialog();
                break;
            }
            case 12:{
                this.handleLandscapeSettingsResult(resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.checkRuntimeErrors();
                break;
            }
            case 13:{
                this.handleSpeechResult(resultCode, data);
                this.checkRuntimeErrors();
                break;
            }
            // Forwarded to the location organizer, which ignores them unless it is open.
            case 14:
            case 15:{
                this.forwardActivityResult(requestCode, resultCode, data);
                if(liveResult){
                    this.resumeGlThreadAfterResult();
                }
                this.checkRuntimeErrors();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runtime permissions start at API 23, so older versions and an existing grant answer at once.
     * Only one request may be pending, and a second throws. The field is cleared only after the
     * callback runs, so the callback cannot start a new storage request from inside itself.
     */
    @TargetApi(23)
    public void requestStoragePermission(PermissionCallback callback){
        if(callback==null){
            throw new IllegalArgumentException("callback is null");
        }
        if(this.pendingStoragePermission!=null){
            throw new IllegalStateException("myStoragePermissionCallback != null, looks like alread requested");
        }
        if(Build.VERSION.SDK_INT<23){
            callback.onResult(true);
            return;
        }
        if(this.getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED){
            callback.onResult(true);
            return;
        }
        this.pendingStoragePermission=callback;
        this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
    }

    /**
     * Needs both data and RESULT_OK. The made-photo flag and the returned options are saved, and a
     * landscape update is posted to the GL thread only when the result says one happened.
     */
    private void handlePhotoResult(int resultCode,Intent data){
        if(data==null){
            return;
        }
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        SettingsPrefs.markPhotoLandscapeMade();
        App.getInstance().analytics.setUserProperty("photo_landscape_made", "true");
        if(data.hasExtra("extra_params")){
            Bundle params=data.getBundleExtra("extra_params");
            new PhotoOptions().save(params);
        }
        String dataString=data.getDataString();
        if(data.getBooleanExtra("param_landscape_updated", false)){
            this.glController.glThread.post(new PhotoLandscapeUpdatedTask(this, dataString));
        }
    }

    /**
     * Both callers reach here only after a storage request has left a callback set.
     */
    private void completeStoragePermission(boolean granted){
        this.pendingStoragePermission.onResult(granted);
        this.pendingStoragePermission=null;
    }

    /**
     * A request made while another is pending gets false at once, and the first stays pending. An
     * existing grant answers true at once; otherwise request code 1 is used.
     */
    @TargetApi(23)
    public void requestLocationPermission(PermissionCallback callback){
        if(this.pendingLocationPermission!=null){
            AppLog.assertFail("atomicRequestLocationPermission() is already running, skipped");
            callback.onResult(false);
            return;
        }
        if(this.getActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED){
            callback.onResult(true);
            return;
        }
        this.pendingLocationPermission=callback;
        this.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
    }

    public void handleOrientationRequest(int newValue){
        this.setOrientationIndex(newValue);
    }

    /**
     * Shown by onCreateView when the host reported a launch error; onCreateView then returns
     * without building controllers.
     */
    private void showLaunchErrorDialog(Exception exception){
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getActivity());
        builder.setMessage(exception.getMessage()+"\nProbably your Android software was modified");
        builder.setTitle("YoWindow cannot be launched");
        builder.setPositiveButton("OK", new FinishOnClickListener(this));
        builder.create().show();
    }

    /**
     * Base64-decodes the value, runs xorBytes on the bytes and builds a string from them in the
     * platform charset. Returns null on a decoding error.
     */
    private String decodeKey(String value){
        try{
            byte[] bytes=Base64Codec.decode(value);
            this.xorBytes(bytes);
            return new String(bytes);
        }
        catch(IOException ex){
            return null;
        }
    }

    // XORs the bytes with the key into a local buffer; the array itself is left unchanged.
    private void xorBytes(byte[] bytes){
        StringBuffer buffer=new StringBuffer();
        int length=bytes.length;
        for(int i=0;i<length;i++){
            buffer.append((byte)(bytes[i]^"XOR_KEY_PLACEHOLDER_000000".charAt(i%26)));
        }
    }

    /**
     * Returns without pausing or starting anything when the server URL is missing.
     * handleLocationSearchResult reads the initialHomeSearch flag back from the result; request
     * code 2.
     */
    public void openLocationSearch(String query,boolean initialHomeSearch){
        Intent intent=new Intent(this.getActivity(), LocationSearchActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("android.intent.action.SEARCH");
        intent.putExtra("query", query);
        String locationServerUrl=YoServer.geti().locationServerUrl;
        if(locationServerUrl==null){
            AppLog.assertFail("locationServerUrl is null, skipped");
            return;
        }
        intent.putExtra("extraServerUrl", locationServerUrl);
        intent.putExtra("extraLanguage", RsLocale.languageOf(RsLocale.getLocale()));
        intent.putExtra("initialHomeSearch", initialHomeSearch);
        this.pauseGlThread();
        this.startActivityForResult(intent, 2);
    }

    /**
     * Passes the result on only while the location organizer is open.
     */
    @UiThread
    public void forwardActivityResult(int requestCode,int resultCode,Intent data){
        if(!this.locationOrganizer.isOpen()){
            return;
        }
        this.locationOrganizer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A found location becomes the fixed home and is selected through the home alias with
     * geolocation off. Example: a home search returning id X logs found=true and gives X the
     * village landscape, then home is selected with X as the fixed home.
     */
    @UiThread
    public void handleLocationSearchResult(int resultCode,Intent data){
        String locationId;
        boolean searchIsForHome;
        if(data!=null){
            locationId=data.getStringExtra("extraLocationId");
            searchIsForHome=data.getBooleanExtra("initialHomeSearch", false);
        }
        else{
            locationId=null;
            searchIsForHome=false;
        }
        if(searchIsForHome){
            Bundle bundle=new Bundle();
            bundle.putString("found", Boolean.toString(locationId!=null));
            App.getInstance().analytics.logEvent("initial_home_search", bundle);
            if(locationId!=null){
                LocationInfoCollection.geti().get(locationId).setLandscapeId("com.yowindow.village");
            }
        }
        if(locationId!=null){
            LocationManager locationManager=AppHost.getInstance().getModel().getLocationManager();
            locationManager.selectLocation(Location.ID_HOME, true);
            locationManager.setFixedHomeId(locationId);
            locationManager.setGeoLocationEnabled(false);
            locationManager.apply();
        }
        this.updateSystemUiVisibility();
    }

    /**
     * Builds the organizer params from the current location's landscape, and the caller's bundle
     * is added last so it overrides them. Either path takes the GL pause that
     * onLandscapeOrganizerResult, canGoBack or case 3 of dispatchActivityResult later releases.
     */
    @MainThread
    public void openLandscapeOrganizer(@Nullable Bundle bundle){
        Intent intent=new Intent();
        Bundle params=new Bundle();
        App.getInstance().analytics.logEvent("open_landscape_organizer", new Bundle());
        Location location=this.glController.getLocationHolder().getLocation();
        String landscapeId=AppHost.getInstance().getModel().findLandscapeIdForLocationId(location.getId());
        params.putString("selectedLandscapeId", landscapeId);
        if(this.glController.getStageHolder().debugView.yoStage.getLandscape().info.isEditable()){
            params.putBoolean("extra_edit_enabled", true);
            params.putString("extra_current_landscape", landscapeId);
        }
        if(bundle!=null){
            params.putAll(bundle);
        }
        if(!this.scrollToSelectedShown){
            params.putBoolean("extra_scroll_to_selected", false);
        }
        this.scrollToSelectedShown=true;
        if(this.inlineLandscapeOrganizer){
            this.pauseGlThread();
            this.addLandscapeOrganizerFragment(params);
            return;
        }
        intent.putExtras(params);
        intent.setClass(this.getActivity(), LandscapeOrganizerActivity.class);
        this.pauseGlThread();
        this.startActivityForResult(intent, 3);
    }

    /**
     * The observers are tied to this fragment's lifecycle, so LiveData stops delivering once the
     * fragment is destroyed.
     */
    private void bindLandscapeObservers(Fragment fragment){
        LandscapeOrganizerViewModel model=ViewModelProviders.of(fragment).get(LandscapeOrganizerViewModel.class);
        model.getResultLiveData().observe(this, this.landscapeResultObserver);
        model.getStateLiveData().observe(this, this.landscapeStateObserver);
        model.getResultLiveData().observe(this, this.landscapeResultObserver);
    }

    /**
     * Hides the organizer, and also removes it when landscapes were added, deleted or edited, so
     * the next open rebuilds it. Before readiness the result is parked. Otherwise the GL pause
     * from opening is released and the result goes to handleLandscapeOrganizerResult with
     * pageIndex as the result code.
     */
    private void onLandscapeOrganizerResult(LandscapeIntentData result){
        this.closeLandscapeOrganizer();
        if(result.landscapeAdded||result.landscapeDeleted||result.landscapeEdited){
            this.removeLandscapeOrganizer();
        }
        if(!this.isAppStarted()){
            this.pendingLandscapeResult=result;
            return;
        }
        this.resumeGlThread();
        Intent intent=new Intent();
        result.writeToIntent(intent);
        this.handleLandscapeOrganizerResult(result.pageIndex, intent);
        this.pendingLandscapeResult=null;
    }

    /**
     * An empty selection outside home mode only reapplies, and only when geoState is set. An id
     * unknown to LocationInfoCollection throws. Example: with fixed home H and geolocation off,
     * picking H selects ID_HOME with the home flag true.
     */
    public void onLocationOrganizerFinish(String selectedId,boolean selectHome,boolean geoState){
        this.showInterstitial();
        LocationManager man=AppHost.getInstance().getModel().getLocationManager();
        if(TextUtils.isEmpty(selectedId)&&!selectHome){
            if(geoState){
                man.apply();
            }
            return;
        }
        String fixedHome_=man.getFixedHomeId();
        String locationId;
        if(selectHome){
            locationId=Location.ID_HOME;
        }
        else{
            locationId=selectedId;
        }
        if(locationId.equals(fixedHome_)&&!man.isGeoLocationEnabled()){
            locationId=Location.ID_HOME;
        }
        if(locationId!=null&&!Location.ID_HOME.equals(locationId)&&LocationInfoCollection.geti().get(locationId)==null){
            throw new RuntimeException("LocationInfo not found, selectedId="+locationId);
        }
        if(locationId==null){
            locationId=man.getSelectedId();
        }
        // In home selection mode, the picked location's city gets the village landscape and the
        // picked id becomes the fixed home.
        if(this.locationOrganizer.isHomeSelection()){
            String cityId=Location.resolveCityId(selectedId);
            LocationInfo info=LocationInfoCollection.geti().get(cityId);
            info.setLandscapeId("com.yowindow.village");
            info.apply();
            man.setFixedHomeId(selectedId);
        }
        if(!TextUtils.isEmpty(locationId)){
            man.selectLocation(locationId, Location.ID_HOME.equals(locationId));
        }
        else{
            // With no id, the most recent location is selected; if there is none, an error is
            // logged.
            String recentLocation=man.getRecentLocation();
            if(recentLocation!=null){
                man.selectLocation(recentLocation);
            }
            else{
                AppLog.error("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0");
            }
        }
        man.apply();
        this.glController.glThread.post(new RefreshLocationRunnable(this));
    }

    private void onResolvableApiException(ResolvableApiException exception){
    }

    /**
     * Holds an activity result that arrived before the app was ready, until afterAppReady replays
     * it.
     */
    public class ActivityResult {
        private int requestCode;
        private int resultCode;
        private Intent data;

        public ActivityResult(int requestCode,int resultCode,Intent data){
            this.requestCode=requestCode;
            this.resultCode=resultCode;
            this.data=data;
        }

        public Intent getData(){
            return this.data;
        }

        public int getRequestCode(){
            return this.requestCode;
        }

        public int getResultCode(){
            return this.resultCode;
        }
    }
}
