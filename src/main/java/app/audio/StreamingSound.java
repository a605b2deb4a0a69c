/*
 * Streams one asset through a MediaPlayer, starting and pausing it as the play request, enabled
 * flag, preparation and SoundManager volume change. The first play request opens the file and
 * calls prepareAsync; PreparedListener then sets prepared and re-runs updateVolume and update.
 * update folds all conditions into one boolean, and applyPlayback acts only when that boolean
 * differs from the last applied state, so repeated updates issue no redundant start or pause
 * calls. Volume is pushed to the player only once it is prepared.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;

import rs.lib.util.GeneralUtils;
import rs.lib.util.PathUtil;

import java.io.IOException;

public class StreamingSound {
    private EventListener eventListener = new StreamingSoundListener(this);
    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
    SoundManager manager;
    private String path = null;
    private boolean loading = false;
    boolean prepared = false;
    private boolean playRequested = false;
    private boolean enabled = true;
    private boolean playing = false;
    private float volume = 1f;
    private float pan = 0f;
    private float leftVolume = 0.5f;
    private float rightVolume = 0.5f;
    private MediaPlayer player;

    public StreamingSound(SoundManager manager, String path) {
        this.manager = manager;
        manager.eventDispatcher.add(eventListener);
        this.path = PathUtil.getExtension(path) == null ? path + ".mp3" : path;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(errorListener);
        updateVolume();
    }

    final void update() {
        applyPlayback(playRequested && prepared && enabled && manager.getVolume() > 0);
    }

    public void load() {
        if (path == null) return;
        // The loading flag makes later play requests skip reopening the data source; it is set
        // before any failure, so a failed load is not retried.
        if (loading) return;
        loading = true;

        AssetManager assetManager = App.getInstance().getAssets();
        AssetFileDescriptor afd;
        String path = this.path;
        try {
            if (manager.getBasePath() != null) {
                path = manager.getBasePath() + "/" + path;
            }
            afd = assetManager.openFd(path);
            // The asset descriptor's offset and length select the sound inside the packed asset
            // file.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IllegalArgumentException e) {
            AppLog.logException(e);
            return;
        } catch (IllegalStateException e) {
            AppLog.logException(e);
            return;
        } catch (IOException e) {
            AppLog.logException(e);
            return;
        }
        player.setOnPreparedListener(preparedListener);

        try {
            player.prepareAsync();
        } catch (Exception e) {
            AppLog.errorWithCause("myNative.prepareAsync()", e);
            // After a failed prepareAsync the prepared callback is removed, so the sound stays
            // unprepared and update never starts it.
            player.setOnPreparedListener(null);
        }
    }

    public void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        update();
    }

    public void release() {
        player.setOnPreparedListener(null);
        player.setOnErrorListener(null);
        player.release();
        player = null;
        manager.eventDispatcher.removeListener(eventListener);
        manager = null;
    }

    /**
     * @param playing playing state to set
     */
    private void applyPlayback(boolean playing) {
        // The last applied state is remembered here; since update passes false until the player is
        // prepared, the first true arrives only when start can be called.
        if (playing == this.playing) return;
        this.playing = playing;

        if (!playing) {
            // Pause is sent only to a prepared player; state errors are logged, not thrown.
            if (prepared) {
                try {
                    player.pause();
                } catch (IllegalStateException e) {
                    AppLog.errorWithCause("RsMediaPlayer.pause(), IllegalStateException", e);
                }
            }
            return;
        }

        if (!prepared) return;

        try {
            player.start();
        } catch (IllegalStateException e) {
            AppLog.errorWithCause("RsMediaPlayer.playSound(), IllegalStateException", e);
        }
    }

    final void updateVolume() {
        leftVolume = Math.max(0, (1 - pan) / 2 * volume) * 2 * manager.getVolume();
        rightVolume = Math.max(0, (1 + pan) / 2 * volume) * 2 * manager.getVolume();
        // Before preparation only the computed gains are stored; PreparedListener applies them
        // later.
        if (!prepared) return;

        try {
            player.setVolume(leftVolume, rightVolume);
        } catch (IllegalStateException e) {
            AppLog.logException(e);
        }
    }

    public void setPlayRequested(boolean playRequested) {
        if (this.playRequested == playRequested) return;
        // Clearing the request only pauses; it does not reset loading or preparation.
        if (!playRequested) {
            this.playRequested = false;
            update();
            return;
        }

        if (path != null) {
            // Load runs before the flag is set; a repeated request returns early inside load
            // because loading is already true.
            load();
        }

        this.playRequested = true;
        update();
    }

    public void setPan(float pan) {
        if (this.pan == pan) return;
        this.pan = Math.min(1, Math.max(-1, pan));
        updateVolume();
    }

    public void setVolume(float volume) {
        if (this.volume == volume) return;
        this.volume = Math.min(1, Math.max(0, volume));
        updateVolume();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }
}
