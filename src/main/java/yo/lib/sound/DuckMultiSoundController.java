/*
 * Plays random duck calls at random intervals, scaled by a delay factor that depends on season,
 * rain and temperature. update recomputes the factor and restarts the timer chain only when the
 * factor changes. Each fired event plays one call, then schedules the next from the current
 * factor.
 */
package yo.lib.sound;

import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

public class DuckMultiSoundController extends MultiSoundController {
    private TimerEvent myPendingEvent;
    private float myDelayFactor = Float.NaN;
    /**
     * update reads rain and temperature from these public fields, not from the context. With their
     * defaults (no rain, 0 degrees), calls are allowed.
     */
    public float sunElevation;
    public String seasonId;
    public float tem;
    public String rainIntensity;
    public float windSpeed;
    public boolean isSunRising;

    public DuckMultiSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    private void scheduleSound() {
        long t;
        // One time in a hundred the delay bound is four times larger. With a factor of 10, the
        // delay is under 10000, or rarely under 40000.
        if (Math.random() < 0.01) {
            t = (long) (myDelayFactor * 4 * 1000 * Math.random());
        }
        else {
            t = (long) (myDelayFactor * 1000 * Math.random());
        }
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                myPendingEvent = null;
                if (isCanceled) return;
                int index = RandomUtils.randomInt(1, 8);
                startSound(index);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.addEvent(myPendingEvent);
    }

    private void startSound(int index) {
        String soundId = "duck-" + StringUtils.padTwoDigits(index);
        String path = "yolib/" + soundId;
        int loop = 0;
        // Only calls 4 to 7 get a random repeat count.
        if (index >= 4 && index <= 7) {
            loop = RandomUtils.randomInt(1, 5) - 1;
        }
        float pan = RandomUtils.randomFloat(-1, 1);
        float r = (float)Math.random();
        // Raising r to the fourth power skews calls toward quiet. This value lies in [0.1, 0.6),
        // so the entry volume lies in [0.4, 2.4). For example, r = 0.5 gives 0.525.
        float volume = 0.5f * (r * r * r * r * 1 + 0.2f);
        SoundPoolPlayer.Entry entry = myPool.loadSound(path);
        entry.loop = loop;
        entry.pan = pan;
        entry.volume = volume * 4;
        entry.play();
    }

    public void update() {
        float nextDelay = Float.NaN;
        if (!mySoundContext.isWinterOrNaked()) {
            nextDelay = 10;
            if (rainIntensity != null) {
                // Light rain doubles the factor to 20, making calls sparser. Any other rain
                // silences the ducks.
                nextDelay = "light".equals(rainIntensity) ? 20 : Float.NaN;
            }
            if (tem < 0) nextDelay = Float.NaN;
        }
        // NaN never equals NaN, so a silent result always passes this check. It then only removes
        // a pending event and schedules nothing.
        if (myDelayFactor == nextDelay) return;
        myDelayFactor = nextDelay;
        if (myPendingEvent != null) mySoundContext.timerQueue.removeEvent(myPendingEvent);
        if (!Float.isNaN(myDelayFactor)) {
            scheduleSound();
        }
    }
}
