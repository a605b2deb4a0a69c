/*
 * Completes a SoundEffect's load: it logs a failure status, stores it, and marks the effect loaded
 * even on failure, so update starts playback only after a successful load.
 */
package app.audio;

import android.media.SoundPool;

import app.runtime.AppLog;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundEffect effect;

    SoundLoadListener(SoundEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onLoadComplete(SoundPool sp, int sampleId, int status) {
        if (status != 0) {
            AppLog.error("sound load error, path=" + effect.path);
        }
        effect.loadResult = status;
        effect.loaded = true;
        effect.update();
    }
}
