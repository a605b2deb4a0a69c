/*
 * Deferred task that opens the locations screen through the root fragment; neither the fragment
 * nor its root is null-checked.
 */
package yo.tv.ui;

import yo.tv.TvFragment;
import yo.tv.TvRootFragment;

class TvHomeRunnable implements Runnable {
        final TvHomeListener listener;

        TvHomeRunnable(TvHomeListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            TvFragment fragment = (TvFragment)listener.controller.getApp().getFragment();
            TvRootFragment root = fragment.getRootFragment();
            root.openLocations();
        }

    }
