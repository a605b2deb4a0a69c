/*
 * Owns a TvApp controller for its whole life and drives it from the fragment lifecycle: create,
 * view, start, resume, pause, stop and dispose, in that order. Between onStart and onStop it
 * listens to location, option, update and native-UI-closed signals and forwards each as a task
 * posted to the GL thread. Remote keys reach onKeyEvent on the GL thread; back and menu go back to
 * the main thread, and the rest go to the stage. The stopped flag, true outside that window, makes
 * both keys and openMenu do nothing.
 */
package yo.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.MainAppController;
import app.PermissionCallback;
import app.runtime.App;
import app.runtime.event.EventListener;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.lib.model.location.LocationManager;
import yo.tv.ui.TvScreenController;

/**
 * The TV scene: runs the TV app controller in its view and turns remote keys into the navigation
 * menu and back. Lives inside TvRootFragment, beside the navigation list.
 */
public class TvFragment extends Fragment {
  public TvApp app;
  /** The location the scene is told to show when it is presented; null keeps the selected one. */
  String initialLocationId;
  /** Set once the location permission is answered (EnableFlagTask). */
  boolean ready;
  /**
   * Starts true, so keys and menu requests before the first onStart are ignored.
   */
  boolean stopped = true;
  /**
   * Kept as fields so onStop removes the exact instances onStart added.
   */
  private final EventListener locationListener = new LocationEventHandler(this);
  private final EventListener settingsListener = new SettingsEventHandler(this);
  private final EventListener refreshListener = new RefreshEventHandler(this);
  private final EventListener closedListener = new ClosedEventHandler(this);

  /**
   * Runs on the GL thread. Keys are ignored until the app has finished preloading. Back leaves the
   * screen, left or menu opens the locations menu; other keys are left to the scene.
   */
  static void onKeyEvent(TvFragment fragment, KeyEvent event, long time) {
    if (fragment.app.isPreloading() || fragment.stopped) return;
    int code = event.getKeyCode();
    boolean up = event.getAction() == KeyEvent.ACTION_UP;
    if (code == KeyEvent.KEYCODE_BACK) {
      // Only key-up acts, so one press gives one back; the UI work is posted because this runs on
      // the GL thread.
      if (up) App.getInstance().mainThreadController.post(new BackPressTask(fragment));
    } else if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_MENU) {
      if (up) App.getInstance().mainThreadController.post(new MenuRunnable(fragment));
    } else {
      // Both down and up events of other keys reach the stage, with the event time passed along.
      fragment.app.getStageHolder().getContainer().dispatchKey(event, time);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The controller exists before any view, so onCreateView can hand it the content view.
    this.app = new TvApp(this);
    this.app.onCreate();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout content = new RelativeLayout(inflater.getContext());
    content.setId(R.id.main_content);
    // Focusable in touch mode too, so the requestFocus calls in onResume and onClosed give this
    // view the remote keys for TvKeyListener.
    content.setFocusable(true);
    content.setFocusableInTouchMode(true);
    content.setOnKeyListener(new TvKeyListener(this));
    this.app.onViewCreated(content);
    return content;
  }

  @Override
  public void onStart() {
    super.onStart();
    this.stopped = false;
    this.app.onStart();
    AppHost.getInstance().getModel().getLocationManager().onChange.add(this.locationListener);
    Options.getLoadedInstance().onChange.add(this.settingsListener);
    this.app.onUpdateSignal.add(this.refreshListener);
    this.app.onNativeUiClosedSignal.add(this.closedListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    this.app.resume();
    getView().requestFocus();
  }

  @Override
  public void onPause() {
    this.app.pause();
    super.onPause();
  }

  @Override
  public void onStop() {
    // Cleared first, so keys reaching the GL thread during teardown are already ignored.
    this.stopped = true;
    AppHost.getInstance().getModel().getLocationManager().onChange.remove(this.locationListener);
    Options.getLoadedInstance().onChange.remove(this.settingsListener);
    this.app.onUpdateSignal.remove(this.refreshListener);
    this.app.onNativeUiClosedSignal.remove(this.closedListener);
    // The app stops only after every listener is off, so no signal reaches a stopped app through
    // this fragment.
    this.app.onStop();
    super.onStop();
  }

  @Override
  public void onDestroy() {
    this.app.dispose();
    super.onDestroy();
  }

  public MainAppController getApp() {
    return this.app;
  }

  public TvRootFragment getRootFragment() {
    // Assumes the parent is TvRootFragment; any other parent throws ClassCastException.
    return (TvRootFragment) getParentFragment();
  }

  /** The navigation list reports its choices here. */
  public TvFragment getNavigationController() {
    return this;
  }

  public TvScreenController getController() {
    // Callers treat null as the HUD not being built yet.
    return (TvScreenController) this.app.getStageHolder().debugView;
  }

  /**
   * Remembers the chosen row's location, so a rebuilt scene starts there; it becomes the selected
   * location and the one the list keeps when it closes.
   */
  public void selectLocation(String locationId, boolean fixedHome) {
    // Stored before the manager applies, so a later onPresentation can post ApplyDataTask for it.
    this.initialLocationId = locationId;
    LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
    locationManager.selectLocation(locationId);
    locationManager.apply();
    getRootFragment().getNavigationFragment().unlockList(true);
  }

  public void onPresentation(PermissionCallback callback) {
    // Grants at once with no prompt; the callback is answered before any task is posted.
    callback.onResult(true);
    if (this.initialLocationId != null) {
      this.app.glThread.post(new ApplyDataTask(this));
    }
    // Posted after ApplyDataTask, so on the GL queue the location task comes ahead of the ready
    // flag.
    this.app.glThread.post(new EnableFlagTask(this));
  }

  public void onHostChanged(PermissionCallback callback) {
    callback.onResult(true);
  }

  /** The selected location changed elsewhere (search, settings): the scene follows it. */
  public void onLocationChange() {
    // Until the scene is built (no GL surface yet, or still preloading) it starts at the selected location by itself.
    if (this.app.glThread == null || this.app.isPreloading()) return;
    LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
    String locationId = locationManager.resolveId(locationManager.getSelectedId());
    // The selected id goes through resolveId before it is posted, so the GL task gets the resolved
    // id.
    this.app.glThread.post(new LocationCheckTask(this, locationId));
  }

  /** The HUD shows the new settings; before it is built there is nothing to refresh (it reads them when made). */
  public void onSettingsChange() {
    if (getController() == null) return;
    this.app.glThread.post(new TvFragmentRefreshTask(this));
  }

  /** A native screen (settings, search) closed: the HUD is refreshed and the scene takes the keys again. */
  public void onClosed() {
    if (getController() != null) {
      this.app.glThread.post(new TvFragmentRefreshTask(this));
    }
    // The view can already be gone when a native screen closes after it was destroyed.
    if (getView() != null) {
      getView().requestFocus();
    }
  }

  public void openMenu() {
    // Ignored while stopped, as the key path also drops keys then.
    if (this.stopped) return;
    getRootFragment().openLocations();
  }

  public void selectLandscape(String landscapeId) {
    // Posted to the GL thread, like every other scene change made here.
    this.app.glThread.post(new LocationSelectTask(this, landscapeId));
  }
}
