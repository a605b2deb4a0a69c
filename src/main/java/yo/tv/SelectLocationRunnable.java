/*
 * Carries a location id to the app controller and selects it when run; it is meant to be posted to
 * the GL thread.
 */
package yo.tv;

import app.MainAppController;

/**
 * Switches the scene to the clicked row's location on the GL thread.
 */
class SelectLocationRunnable implements Runnable {
  final NavigationFragment fragment;
  final String locationId;
  final MainAppController app;

  SelectLocationRunnable(NavigationFragment fragment, String locationId, MainAppController app) {
    this.fragment = fragment;
    this.locationId = locationId;
    this.app = app;
  }

  @Override
  public void run() {
    // A run that arrives while the controller is disposing is dropped instead of selecting.
    if (this.app.isDisposing()) return;
    this.app.atomicSelectLocation(this.locationId, false);
  }
}
