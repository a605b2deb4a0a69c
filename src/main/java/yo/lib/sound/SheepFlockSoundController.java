/*
 * Plays a goat sound at random intervals while the sun is at or above the horizon. The caller sets
 * pan and a volume multiplier through public fields. update starts or stops the chain only when
 * the sun crosses the horizon.
 */
package yo.lib.sound;

import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;

public class SheepFlockSoundController extends MultiSoundController {
    private TimerEvent myPendingEvent;
    private boolean myIsRunning = false;

    public float volumeFactor = 1;
    public float pan = 0;

    public SheepFlockSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    private void scheduleSound() {
        // The delay is uniform below 120000.
        long t = (long) (120000 * Math.random());
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                myPendingEvent = null;
                if (isCanceled) return;
                startSound("goat");
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.addEvent(myPendingEvent);
    }

    private void startSound(String soundId) {
        SoundPoolPlayer.Entry entry;
        String path = "yolib/" + soundId;
        entry = myPool.loadSound(path);
        double v = 0.05f + 0.05f * Math.random();
        // v lies in [0.05, 0.1), is scaled by volumeFactor and clamped to [0, 1]. For example,
        // volumeFactor 20 with v = 0.08 gives 1.6, clamped to 1.
        entry.volume = Math.min(1, Math.max(0, (float) (v * volumeFactor)));
        entry.pan = pan;
        entry.play();
    }

    public void update() {
        // A NaN elevation compares false, so it counts as not up and stops the sound.
        boolean isSunUp = mySoundContext.sunElevation >= 0;
        if (myIsRunning == isSunUp) return;
        if (myPendingEvent != null) mySoundContext.timerQueue.removeEvent(myPendingEvent);
        myIsRunning = isSunUp;
        if (!myIsRunning) return;

        scheduleSound();
    }
}
