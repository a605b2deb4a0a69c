/*
 * Deferred action of the location button: opens location search when there is no fixed home id and
 * the locations screen otherwise.
 */
package yo.tv.ui;

import yo.host.AppHost;
import yo.lib.model.location.LocationManager;
import yo.tv.TvFragment;
import yo.tv.TvRootFragment;

class SearchRunnable implements Runnable {
        final LocationButton button;


        SearchRunnable(LocationButton button) {
            this.button = button;
        }

        @Override
        public void run() {
            TvFragment fragment = (TvFragment)button.owner.getFragment();
            // A null fragment or root fragment ends the task without opening anything.
            if(fragment == null) return;
            TvRootFragment f = fragment.getRootFragment();
            if(f == null) return;
            LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
            String homeId = lm.getFixedHomeId();
            if(homeId == null) {
                f.openLocationSearch();
                return;
            }
            f.openLocations();
        }
    }
