/*
 * Logs each MediaPlayer error code pair for a StreamingSound; returning false reports the error as
 * unhandled, so MediaPlayer then calls its completion listener.
 */
package app.audio;

import android.media.MediaPlayer;

import app.runtime.AppLog;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final StreamingSound sound;

    ErrorListener(StreamingSound sound) {
        this.sound = sound;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.error("MediaPlayer error, what=" + what + ", extra=" + extra);
        return false;
    }
}
