/*
 * Deferred task posted by LocationChangeListener that makes the app's current fragment, cast to
 * TvFragment, select the landscape with the stored id.
 */
package yo.tv.ui;

import yo.tv.TvFragment;

class ChangeLocationRunnable implements Runnable {
        final LocationChangeListener listener;
        final String locationId;


        ChangeLocationRunnable(LocationChangeListener lc, String locationId) {
            this.listener = lc;
            this.locationId = locationId;
        }

        @Override
        public void run() {
            TvFragment fragment = (TvFragment)listener.controller.getApp().getFragment();
            fragment.selectLandscape(locationId);
        }
    }
