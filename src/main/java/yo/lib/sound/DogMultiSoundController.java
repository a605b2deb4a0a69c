/*
 * Plays random dog sounds at random intervals, with no weather or time checks. Each timer event
 * plays one sound and schedules the next, so a single chain of events stays alive. update starts a
 * chain only when none is pending.
 */
package yo.lib.sound;

import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

public class DogMultiSoundController extends MultiSoundController {
    private TimerEvent myPendingEvent;

    public DogMultiSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    private void scheduleSound() {
        long t = (long) (60000 * Math.random());
        int index = RandomUtils.randomInt(1, 10);
        String soundId = "dog-" + StringUtils.padTwoDigits(index);
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                // The field is cleared before the cancel check, so update can start a new chain
                // after a cancellation.
                myPendingEvent = null;
                if (isCanceled) return;
                startSound(soundId);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.addEvent(myPendingEvent);
    }

    private void startSound(String soundId) {
        String path = "yolib/" + soundId;
        SoundPoolPlayer.Entry entry;
        float pan = RandomUtils.randomFloat(-1, 1);
        double r = Math.random() * 0.2f + 0.1f;
        // r lies in [0.1, 0.3), so the volume is 0.4 * r, which falls in [0.04, 0.12). For
        // example, r = 0.2 gives 0.08.
        float volume = (float) (0.1f * r * 4);
        entry = myPool.loadSound(path);
        entry.loop = 0;
        entry.pan = pan;
        entry.volume = volume;
        entry.play();
    }

    public void update() {
        if (myPendingEvent != null) return;
        scheduleSound();
    }
}
