/*
 * On each SoundManager event, re-evaluates the SoundEffect's play state and gains, skipping
 * effects whose pool was released.
 */
package app.audio;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SoundEffectListener implements EventListener {
    final SoundEffect clip;

    SoundEffectListener(SoundEffect clip) {
        this.clip = clip;
    }

    @Override
    public void onEvent(Event event) {
        if (clip.soundPool == null) return;
        clip.update();
        clip.updateVolume();
    }
}
