/*
 * Carries a mode index through a location permission request. It hands the index and the grant
 * result to the location organizer's onPermissionResult.
 */
package yo.activity;

import app.PermissionCallback;

class ToggleCallback extends PermissionCallback {
        final int index;
        final ModeSwitchListener owner;

        ToggleCallback(ModeSwitchListener modeSwitchListener, int value) {
            this.owner = modeSwitchListener;
            this.index = value;
        }

        @Override
        public void onResult(boolean ok) {
            this.owner.fragment.locationOrganizer.onPermissionResult(this.index, ok);
        }
    }
