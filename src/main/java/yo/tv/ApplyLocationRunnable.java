/*
 * A task that asks the app controller to resolve the current location and landscape again.
 */
package yo.tv;

import app.MainAppController;

/**
 * Runs on the GL thread after the navigation list saved a new selection; the scene follows the
 * location manager's selected location.
 */
class ApplyLocationRunnable implements Runnable {
  final NavigationFragment fragment;
  final MainAppController app;

  ApplyLocationRunnable(NavigationFragment fragment, MainAppController app) {
    this.fragment = fragment;
    this.app = app;
  }

  @Override
  public void run() {
    // Skipped while the app is disposing, because the task may run after teardown has begun.
    if (this.app.isDisposing()) return;
    this.app.resolveCurrentLocationAndLandscape(false);
  }
}
