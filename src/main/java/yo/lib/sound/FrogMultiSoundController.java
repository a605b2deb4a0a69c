/*
 * Plays random frog calls at random intervals, using the same chain pattern as the ducks. Here the
 * delay factor comes from the shared context: season, sun elevation, rain and temperature. The
 * timer chain is restarted only when the factor changes.
 */
package yo.lib.sound;

import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

/**
 * Produces multiple frog sounds.
 */
public class FrogMultiSoundController extends MultiSoundController {
    private TimerEvent myPendingEvent;
    private float myDelayFactor = Float.NaN;

    public FrogMultiSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    private void scheduleSound() {
        long t;
        // Three times in a hundred, the delay bound is four times larger.
        if (Math.random() < 0.03) {
            t = (long) (myDelayFactor * 4 * 1000 * Math.random());
        }
        else {
            t = (long) (myDelayFactor * 1000 * Math.random());
        }
        // The call is chosen when it is scheduled and played when the event fires.
        int index = RandomUtils.randomInt(1, 12);
        String soundId = "frog-" + StringUtils.padTwoDigits(index);
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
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
        int loop = 0;
        entry = myPool.loadSound(path);
        entry.loop = loop;
        entry.pan = RandomUtils.randomFloat(-1, 1);
        float r = (float)Math.random();
        // This value lies in [0.04, 0.24), so the entry volume lies in [0.16, 0.96). For example,
        // r = 0.5 gives 0.21.
        float volume = 0.2f * (r * r * r * r * 1 + 0.2f);
        entry.volume = volume * 4;
        entry.play();
    }

    public void update() {
        float effect = Float.NaN;
        UniversalSoundContext sc = mySoundContext;
        if (!sc.isWinterOrNaked()) {
            effect = 10;
            // When the elevation is known, the sun is not rising and the elevation is below 1, the
            // factor is scaled by an interpolated value. From 1 upward it stays 10.
            if (!Double.isNaN(sc.sunElevation) && !sc.isSunRising) {
                double e = sc.sunElevation;
                if (e < 0) {
                    float v = MathUtils.interpolate((float) e, -1, 0, 1, 0.1f);
                    effect *= v;
                }
                else if (e < 1) {
                    float v = MathUtils.interpolate((float) e, 0, 1, 0.1f, 1.0f);
                    effect *= v;
                }
            }
            if (sc.rainIntensity != null) {
                // Light rain doubles the factor, making calls sparser. Any other rain silences the
                // frogs.
                effect = "light".equals(sc.rainIntensity) ? effect * 2 : Float.NaN;
            }
            // A NaN temperature fails this test, so an unknown temperature does not silence the
            // frogs.
            if (sc.tem < 0) effect = Float.NaN;
        }
        if (myDelayFactor == effect) return;
        myDelayFactor = effect;
        if (myPendingEvent != null) mySoundContext.timerQueue.removeEvent(myPendingEvent);
        if (!Float.isNaN(myDelayFactor)) {
            scheduleSound();
        }
    }
}
