/*
 * On each SoundManager event, makes the SoundPoolPlayer pause or resume all its streams, unless
 * the player's pool was already released.
 */
package app.audio;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class PoolEventListener implements EventListener {
    final SoundPoolPlayer player;

    PoolEventListener(SoundPoolPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(Event event) {
        if (player.soundPool == null) return;
        player.updatePlayback();
    }
}
