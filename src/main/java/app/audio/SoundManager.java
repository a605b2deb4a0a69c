/*
 * Holds the shared volume and asset base path for all sounds, and notifies every registered player
 * through eventDispatcher whenever the volume changes, so each can pause, resume or rescale
 * itself.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

import app.runtime.event.Signal;

/**
 * Controller of sound
 */
public class SoundManager {
    private Context context;
    private String basePath;
    private AudioManager audioManager;
    private float volume = 1;
    public Signal eventDispatcher = new Signal();

    public SoundManager(Context context, String basePath) {
        this.context = context;
        this.basePath = basePath;
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        // Dropping the volume to zero dispatches an event, so every listener pauses its playback
        // before the context is cleared.
        setVolume(0);
        context = null;
        audioManager = null;
    }

    public String getBasePath() {
        return basePath;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float value) {
        // Equal values return early without dispatching; the value is not clamped.
        if (this.volume == value) return;
        this.volume = value;
        eventDispatcher.dispatch(null);
    }
}
