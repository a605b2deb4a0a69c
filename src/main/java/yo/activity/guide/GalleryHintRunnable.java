/*
 * Tap action of the landscape button hint: queues GalleryDiscoveryRunnable on the main thread,
 * then calls the guide's showHint().
 */
package yo.activity.guide;

import app.runtime.App;

class GalleryHintRunnable implements Runnable {
    final LandscapeButtonHintRunnable owner;

    GalleryHintRunnable(LandscapeButtonHintRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        App.getInstance().mainThreadController.post(new GalleryDiscoveryRunnable(this));
        this.owner.owner.showHint();
    }
}
