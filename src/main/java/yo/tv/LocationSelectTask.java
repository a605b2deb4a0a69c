/*
 * Selects the landscape for a location id, but skips the call if the app has started disposing by
 * the time the task runs.
 */
package yo.tv;

class LocationSelectTask implements Runnable {
  final TvFragment fragment;
  final String locationId;

  LocationSelectTask(TvFragment fragment, String locationId) {
    this.fragment = fragment;
    this.locationId = locationId;
  }

  public void run() {
    if (this.fragment.app.isDisposing()) return;
    this.fragment.app.selectLandscape(this.locationId, false);
  }
}
