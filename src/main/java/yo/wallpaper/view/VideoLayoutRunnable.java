/*
 * Applies the computed video size and starts looped playback. setupVideo posts this with
 * runOnUiThread because it prepares the player on a worker thread, and view layout must be changed
 * on the UI thread.
 */
package yo.wallpaper.view;

import android.view.ViewGroup;

class VideoLayoutRunnable implements Runnable {
    final ViewGroup.LayoutParams layoutParams;
    final WidgetsOfferActivity activity;

    VideoLayoutRunnable(WidgetsOfferActivity activity, ViewGroup.LayoutParams layoutParams) {
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        this.activity.videoView.setLayoutParams(this.layoutParams);
        this.activity.mediaPlayer.setLooping(true);
        this.activity.mediaPlayer.start();
    }
}
