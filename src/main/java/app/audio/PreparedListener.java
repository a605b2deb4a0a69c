/*
 * When async preparation ends, marks the StreamingSound prepared, applies its stored volume, then
 * starts playback if still requested.
 */
package app.audio;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final StreamingSound sound;

    PreparedListener(StreamingSound sound) {
        this.sound = sound;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        sound.prepared = true;
        sound.updateVolume();
        sound.update();
    }
}
