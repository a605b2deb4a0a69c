/*
 * Applies a location update event to the controller. The event's moment is copied into the moment
 * model, which is invalidated and applied. Then, if the event names a location other than the one
 * shown, any pending load is cancelled and that location is selected.
 */
package yo.wallpaper;

import rs.lib.util.GeneralUtils;
import yo.host.LocationUpdateEvent;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

class LocationSwitchTask implements Runnable {
    final ControllerHolder owner;
    final LocationUpdateEvent target;

    LocationSwitchTask(ControllerHolder owner, LocationUpdateEvent target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        MomentModel model = owner.controller.model.getLocationModel().getMomentModel();
        model.moment.assign(target.moment);
        model.invalidateAll();
        model.apply();
        Location old = owner.controller.model.getLocationModel().getLocation();
        // The location is unchanged when the target id matches either the current id or its
        // resolved id; for example, a target equal to the resolved id leaves changed false, and
        // the method returns.
        boolean changed = !(GeneralUtils.equalsNullSafe(old.getId(), target.locationId) || GeneralUtils.equalsNullSafe(old.getResolvedId(), target.locationId));
        if (!changed) {
            return;
        }
        // The pending load is cancelled before the new id is stored and selected, so the two loads
        // do not run side by side.
        if (owner.controller.loadTask != null) {
            owner.controller.loadTask.cancel();
        }
        owner.controller.locationId = target.locationId;
        owner.controller.selectLocation(target.locationId, false);
    }
}
