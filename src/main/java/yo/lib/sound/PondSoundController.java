/*
 * Drives pond sounds. update first updates a frog controller and a duck controller it owns, then
 * runs its own chain of goose, heron and crane calls in daylight. Its delay factor is recomputed
 * each update, and the chain restarts only when the factor changes. Each fired event plays through
 * the inherited pool and schedules the next call.
 */
package yo.lib.sound;

import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

public class PondSoundController extends MultiSoundController {
    private TimerEvent myPendingEvent;
    private float myDelayFactor = Float.NaN;
    private SoundPoolPlayer mySoundPool;
    private FrogMultiSoundController myFrogController;
    private DuckMultiSoundController myDuckController;

    public PondSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
        SoundManager sm = soundContext.soundManager;
        mySoundPool = new SoundPoolPlayer(sm);
        mySoundContext.add(mySoundPool);
        myFrogController = new FrogMultiSoundController(soundContext);
        myDuckController = new DuckMultiSoundController(soundContext);
    }

    private void scheduleSound() {
        long t;
        // The delay is uniform below factor * 1000 and has no long-delay variant.
        t = (long) (myDelayFactor * 1000 * Math.random());

        String soundId = null;
        float r = (float) Math.random();
        // r < 0.3 gives a goose, r < 0.6 gives a heron, and anything else below 1 gives a crane.
        if (r < 0.3) {
            int index = RandomUtils.randomInt(1, 3);
            soundId = "goose-" + StringUtils.padTwoDigits(index);
        }
        else if (r < 0.6) {
            int n = RandomUtils.randomInt(1, 3);
            soundId = "heron-" + StringUtils.padTwoDigits(n);
        }
        else if (r < 1) {
            soundId = "crane";
        }
        // The sound is chosen at scheduling time; the event plays it when it fires.
        String finalSoundId = "yolib/" + soundId;
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                myPendingEvent = null;
                if (isCanceled) return;

                float pan = RandomUtils.randomFloat(-1, 1);
                SoundPoolPlayer sp = myPool;
                // The volume lies in [0.04, 0.24). For example, a random value of 0.5 gives 0.14.
                float volume = (float) (0.05 * Math.random() + 0.01) * 4;
                SoundPoolPlayer.Entry entry = sp.loadSound(finalSoundId);
                entry.pan = pan;
                entry.volume = volume;
                entry.play();
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.addEvent(myPendingEvent);
    }

    public void update() {
        // The child controllers are updated first, whatever this controller's own state, so frogs
        // and ducks follow their own rules even at night.
        myFrogController.update();
        myDuckController.update();
        float effect = Float.NaN;
        UniversalSoundContext sc = mySoundContext;
        // Birds call only outside winter with a known elevation above 0. Otherwise the factor is
        // NaN, which stops the chain.
        if (!sc.isWinterOrNaked() && !Double.isNaN(sc.sunElevation) && sc.sunElevation > 0) {
            effect = 50 * MathUtils.interpolate((float) sc.sunElevation, 0, 8, 10, 1);
        }
        // A NaN factor never equals the stored one, so it always goes on to cancel any pending
        // event.
        if (myDelayFactor == effect) return;
        myDelayFactor = effect;
        if (myPendingEvent != null) mySoundContext.timerQueue.removeEvent(myPendingEvent);
        if (!Float.isNaN(myDelayFactor)) {
            scheduleSound();
        }
    }
}
