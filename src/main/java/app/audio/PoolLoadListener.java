/*
 * Finishes an asynchronous SoundPool load for a SoundPoolPlayer: it finds the entry by sample id,
 * records the status, clears the loading flag, and plays the entry if a play was requested
 * meanwhile and the load succeeded.
 */
package app.audio;

import android.media.SoundPool;

import app.runtime.AppLog;

class PoolLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundPoolPlayer player;

    PoolLoadListener(SoundPoolPlayer player) {
        this.player = player;
    }

    @Override
    public void onLoadComplete(SoundPool sp, int sampleId, int status) {
        // Locks the player, the same monitor its synchronized methods use, so the entry maps are
        // not changed during the lookup.
        synchronized (player) {
            SoundPoolPlayer.Entry entry = player.entriesById.get(sampleId);
            if (entry == null) {
                AppLog.error("sound not found in map, skipped, myNative=" + player.soundPool);
                return;
            }
            if (status != 0) {
                AppLog.error("sound load error, path=" + (entry != null ? entry.path : "?"));
            }
            entry.loadStatus = status;
            entry.loading = false;
            if (entry.playRequested) {
                if (status == 0) {
                    entry.play();
                }
                entry.playRequested = false;
            }
        }
    }
}
