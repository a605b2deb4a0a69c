/*
 * Gives the prepared MediaPlayer to HomeFragment.onVideoPrepared once the player reports it is
 * ready to play.
 */
package app.ui.editor;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final HomeFragment fragment;
    VideoPreparedListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override public void onPrepared(MediaPlayer mp) {
        fragment.onVideoPrepared(mp);
    }
}
