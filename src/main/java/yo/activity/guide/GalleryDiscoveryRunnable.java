/*
 * Queued step that opens the landscape organizer with the gallery-and-camera discovery flag and
 * then moves the guide to step 2.
 */
package yo.activity.guide;

import android.os.Bundle;

class GalleryDiscoveryRunnable implements Runnable {

    final GalleryHintRunnable owner;

    GalleryDiscoveryRunnable(GalleryHintRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This runs later from the main thread queue, so the guide may have been disposed in the
        // meantime; then nothing happens.
        if (this.owner.owner.owner.isDisposed()) return;
        Bundle parameters = new Bundle();
        parameters.putBoolean("extra_gallery_and_camera_buttons_discovery", true);
        this.owner.owner.parent.openLandscapeOrganizer(parameters);
        this.owner.owner.owner.step = 2;
    }
}
