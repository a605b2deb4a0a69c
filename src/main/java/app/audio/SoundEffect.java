/*
 * Plays one asset sound in a private SoundPool as an endlessly looping stream, starting, pausing
 * and resuming it as play requests, the enabled flag, loading and the SoundManager volume change.
 * The asset loads lazily on the first play request; SoundLoadListener marks it loaded and calls
 * update, and SoundEffectListener re-runs update and updateVolume on each manager event. Left and
 * right gains are recomputed from volume, pan and manager volume on every change, but they are
 * only sent to the pool once a stream exists.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import app.runtime.App;
import app.runtime.event.EventListener;

import rs.lib.util.PathUtil;

import java.io.IOException;

/**
 * Controller of sound effect
 */
public class SoundEffect {
    private EventListener eventListener = new SoundEffectListener(this);
    private SoundPool.OnLoadCompleteListener loadListener = new SoundLoadListener(this);
    public int priority = 0;
    String path;
    SoundPool soundPool;
    int loadResult;
    private int streamId = -1;
    private int soundId = -1;
    boolean loaded = false;
    private boolean playRequested = false;
    private boolean enabled = true;

    private float volume = 1f;
    private float pan = 0f;
    private float leftVolume = 0.5f;
    private float rightVolume = 0.5f;
    private SoundManager manager;

    public SoundEffect(SoundManager manager, String path) {
        this.manager = manager;
        manager.eventDispatcher.add(eventListener);
        // A path with no extension gets .mp3 appended, so "click" becomes "click.mp3".
        this.path = PathUtil.getExtension(path) == null ? path + ".mp3" : path;
        updateVolume();
        // This pool allows at most four simultaneous streams.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(loadListener);
    }

    /**
     * Pausing keeps the stream id, so a later true resumes the same stream instead of starting a
     * second one; a new stream starts only when none exists and loading succeeded.
     */
    private void applyPlayback(boolean playback) {
        if (!playback) {
            if (streamId != -1) soundPool.pause(streamId);
            return;
        }

        if (streamId != -1) {
            soundPool.resume(streamId);
            return;
        }

        if (loadResult != 0) return;

        // Loop -1 repeats forever, at normal rate 1.
        streamId = soundPool.play(soundId, leftVolume, rightVolume, priority, -1, 1);
    }

    final void update() {
        // Playback requires all four conditions; any false one pauses the current stream.
        applyPlayback(playRequested && loaded && enabled && manager.getVolume() > 0);
    }

    public void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        update();
    }

    public void release() {
        manager.eventDispatcher.removeListener(eventListener);
        setEnabled(false);
        soundPool.setOnLoadCompleteListener(null);
        soundPool.release();
        soundPool = null;
        manager = null;
    }

    public void load() {
        String path = this.path;
        AssetManager assetManager = App.getInstance().getAssets();
        AssetFileDescriptor afd = null;
        try {
            if (manager.getBasePath() != null) {
                path = manager.getBasePath() + "/" + path;
            }
            afd = assetManager.openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        soundId = soundPool.load(afd, 1);
    }

    final void updateVolume() {
        // Pan runs -1..1, so with pan 0 and volume 1 both left and right are 1 before manager
        // volume.
        leftVolume = Math.max(0, (1 - pan) / 2 * volume) * 2 * manager.getVolume();
        rightVolume = Math.max(0, (1 + pan) / 2 * volume) * 2 * manager.getVolume();
        if (!loaded) return;
        if (streamId != -1) {
            soundPool.setVolume(streamId, leftVolume, rightVolume);
        }
    }

    public void setPlayRequested(boolean playRequested) {
        if (this.playRequested == playRequested) return;
        this.playRequested = playRequested;
        // The first request only starts loading and returns; playback begins from update when the
        // load-complete callback fires.
        if (playRequested && soundId == -1) {
            load();
            return;
        }
        update();
        updateVolume();
    }

    public void setVolume(float volume) {
        if (this.volume == volume) return;
        this.volume = Math.min(1, Math.max(0, volume));
        updateVolume();
    }

    public void setPan(float pan) {
        if (this.pan == pan) return;
        this.pan = Math.min(1, Math.max(-1, pan));
        updateVolume();
    }
}
