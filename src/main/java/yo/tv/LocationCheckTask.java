/*
 * Selects a location by id unless the fragment has stopped or the current location already has
 * that id. The ids are compared null-safely, so a repeated request does not select the location
 * again.
 */
package yo.tv;

import rs.lib.util.GeneralUtils;

class LocationCheckTask implements Runnable {
  final TvFragment fragment;
  final String locationId;

  LocationCheckTask(TvFragment fragment, String locationId) {
    this.fragment = fragment;
    this.locationId = locationId;
  }

  public void run() {
    if (this.fragment.stopped) return;
    if (GeneralUtils.equalsNullSafe(this.fragment.app.getLocationHolder().getLocation().getId(), this.locationId))  return;
    this.fragment.app.atomicSelectLocation(this.locationId, false);
  }
}
