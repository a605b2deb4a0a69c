/*
 * On each SoundManager event, re-applies the StreamingSound's play state and gains, ignoring
 * released sounds, whose manager is null.
 */
package app.audio;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class StreamingSoundListener implements EventListener {
    final StreamingSound sound;

    StreamingSoundListener(StreamingSound sound) {
        this.sound = sound;
    }

    @Override
    public void onEvent(Event event) {
        if (sound.manager == null) return;
        sound.update();
        sound.updateVolume();
    }
}
