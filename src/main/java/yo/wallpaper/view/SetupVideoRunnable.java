/*
 * Runs the activity's video setup; surfaceCreated starts it on a new thread so the blocking
 * prepare stays off the UI thread.
 */
package yo.wallpaper.view;

class SetupVideoRunnable implements Runnable {
    final WidgetsOfferActivity activity;

    SetupVideoRunnable(WidgetsOfferActivity widgetsOfferActivity) {
        this.activity = widgetsOfferActivity;
    }

    @Override
    public void run() {
        this.activity.setupVideo();
    }
}
