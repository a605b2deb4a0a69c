/*
 * Applies the stored layout params to the HomeFragment's video view, then starts looping playback
 * only when the fragment is not paused and the player is not already playing.
 */
package app.ui.editor;

import android.view.ViewGroup;

class LayoutParamsRunnable implements Runnable {
    final HomeFragment fragment;
    final ViewGroup.LayoutParams layoutParams;
    LayoutParamsRunnable(HomeFragment fragment, ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.layoutParams = layoutParams;
    }
    @Override public void run() {
        fragment.videoView.setLayoutParams(layoutParams);
        if(!fragment.paused && !fragment.player.isPlaying()) {
            fragment.player.setLooping(true);
            fragment.player.start();
        }
    }
}
