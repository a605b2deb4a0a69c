/*
 * Deferred task that reaches the root fragment through the app's current fragment and opens
 * settings; nothing is null-checked, so the fragment must be a TvFragment with a root.
 */
package yo.tv.ui;

import yo.tv.TvFragment;
import yo.tv.TvRootFragment;

class InspectorRunnable implements Runnable {
        final InspectorListener listener;

        InspectorRunnable(final InspectorListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            TvFragment fragment = (TvFragment)listener.controller.getApp().getFragment();
            TvRootFragment root = fragment.getRootFragment();
            root.openSettings();
        }

    }
