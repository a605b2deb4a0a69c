/*
 * Selects a location on the back stack controller, passing false. A null id or the home id is
 * skipped, so this task never pushes home.
 */
package yo.activity;

import yo.lib.model.location.Location;

/**
 * Puts a location on the back stack.
 */
class StackPushRunnable implements Runnable {
    final BackStackController controller;
    final String locationId;

    StackPushRunnable(BackStackController controller, String locationId) {
        this.controller = controller;
        this.locationId = locationId;
    }

    @Override
    public void run() {
        if (locationId == null || Location.ID_HOME.equals(locationId)) return;
        controller.selectLocation(locationId, false);
    }
}
