/*
 * Base for the context-driven sound controllers. Each gets the context, whose timer queue
 * subclasses schedule on, and a sound pool built on the context's sound manager and registered
 * with that context.
 */
package yo.lib.sound;

import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;

/**
 * Functionality to share between multi-sound controllers.
 */
public class MultiSoundController {
    public SoundPoolPlayer myPool;
    protected UniversalSoundContext mySoundContext;

    public MultiSoundController(UniversalSoundContext soundContext) {
        mySoundContext = soundContext;
        SoundManager sm = soundContext.soundManager;
        myPool = new SoundPoolPlayer(sm);
        soundContext.add(myPool);
    }
}
