/*
 * Drives random bird tweets from the sun and weather state of the sound context. update() turns
 * sun elevation, rain, temperature, wind and season into a delay factor. When the factor changes,
 * the pending timer event is dropped, and if the new factor is a number a new chain starts through
 * scheduleSound(). Each fired event plays a tweet with startSound() and queues the next one, so
 * myPendingEvent holds the chain's next queued event.
 */
package yo.lib.sound;

import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.util.MathUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;

import yo.lib.model.location.climate.SeasonMap;

/**
 * Plays random bird tweets on a timer chain while the sun is up and the weather allows. A NaN
 * delay factor means silence.
 */
public class BirdMultiSoundController extends MultiSoundController {
    /**
     * Scales tweet volume; startSound multiplies it by a random factor and by 4.
     */
    private static final float BIRD_TWEET_VOLUME_FACTOR = 0.2f;
    private static final int TRR_INDEX = 5;
    private static final int CUCKOO_INDEX = 15;

    /**
     * The index pool leaves out TRR_INDEX and CUCKOO_INDEX, so those two come only from the rare
     * branches below.
     */
    private static final int[] FREQUENT = new int[] {1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    private TimerEvent myPendingEvent;
    /**
     * Stretches the usual gap between tweets. It starts as NaN, so nothing plays until update()
     * finds a number.
     */
    private float myDelayFactor = Float.NaN;

    public BirdMultiSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    /**
     * Picks the next sound and its delay, and queues a timer event. The event plays the sound and
     * then calls this again, so the chain keeps going until the event is cancelled.
     */
    private void scheduleSound() {

        long t;
        // About 1% of gaps are up to 20 s and ignore the delay factor. Otherwise the gap is up to
        // 5 s times myDelayFactor.
        if (Math.random() < 0.01f) {
            t = (long) (20000 * Math.random());
        }
        else {
            // For example, a factor of 2 and a random value of 0.5 give a 5000 ms gap, so a larger
            // factor means sparser tweets.
            t = (long) (5000f * Math.random() * myDelayFactor);
        }
        String soundId = null;
        int index;
        // 98% of picks come from FREQUENT. Of the other 2%, 70% are cuckoo and 30% are trr.
        if (Math.random() < 0.98) {
            int n = RandomUtils.randomInt(0, FREQUENT.length - 1);
            index = FREQUENT[n];
        }
        else if (Math.random() < 0.7) {
            index = CUCKOO_INDEX;
        }
        else {
            index = TRR_INDEX;
        }
        // For example, index 15 gives the id multi_tweet-15.
        soundId = "multi_tweet-" + StringUtils.padTwoDigits(index);
        int loop = 0;
        // The trr sound never repeats. Others repeat 1 to 4 extra times 30% of the time, or 4 to 7
        // extra times when r < 0.02.
        if (index != TRR_INDEX) {
            float r = (float)Math.random();
            if (r < 0.3f) {
                loop = RandomUtils.randomInt(2, 5) - 1;
                if (r < 0.02f) {
                    loop = RandomUtils.randomInt(5, 8) - 1;
                }
            }
        }
        // Copied into effectively final locals so the anonymous event can capture them.
        String finalSoundId = soundId;
        int finalLoop = loop;
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                // Cleared first, so update sees no pending event once this one has fired or been
                // cancelled.
                myPendingEvent = null;
                if (isCanceled) return;
                startSound(finalSoundId, finalLoop);
                scheduleSound();
            }
        };
        mySoundContext.timerQueue.addEvent(myPendingEvent);
    }

    private void startSound(String soundId, int loop) {
        String path = "yolib/" + soundId;
        SoundPoolPlayer.Entry entry;
        // Each tweet gets its own random position, from fully left (-1) to fully right (1).
        float pan = RandomUtils.randomFloat(-1, 1);
        double r = Math.random() * 0.5 + 0.1f;
        // r lies in [0.1, 0.6), so the volume lies in [0.08, 0.48).
        float volume = (float) (BIRD_TWEET_VOLUME_FACTOR * r * 4);
        // The pool loads the sound by path for every tweet, and the entry's loop, pan and volume
        // are set before play().
        entry = myPool.loadSound(path);
        entry.loop = loop;
        entry.pan = pan;
        entry.volume = volume;
        entry.play();
    }

    /**
     * Works out the delay factor from sun, rain, temperature, wind and season. It reschedules only
     * when the factor changes, and a NaN factor stops the chain.
     */
    public void update() {
        float effect = Float.NaN;

        double sunElevation = mySoundContext.sunElevation;
        // With the sun at or below the horizon, or an unknown elevation, the factor stays NaN.
        // Every later step keeps it NaN, since multiplying NaN gives NaN.
        if (!Double.isNaN(sunElevation) && sunElevation > 0) {
            effect =  MathUtils.interpolate((float) sunElevation, 0, 8, 10, 1) * 1;
        }

        String rainIntensity = mySoundContext.rainIntensity;
        if (rainIntensity != null) {
            if ("light".equals(rainIntensity)) {
                // Light rain doubles the factor, so tweets come half as often; any other rain
                // silences them.
                effect *= 2;
            }
            else {
                effect = Float.NaN;
            }
        }
        // A negative tem, or a windSpeed above 12, silences the birds whatever the rest says.
        if(mySoundContext.tem < 0){
            effect = Float.NaN;
        }
        if(mySoundContext.windSpeed > 12){
            effect = Float.NaN;
        }
        if (!Float.isNaN(effect)) {
            String seasonId = mySoundContext.seasonId;
            // Winter and the naked season silence the birds. This check runs only while the factor
            // is still a number.
            boolean isWinterOrNaked = seasonId == SeasonMap.SEASON_WINTER || seasonId == SeasonMap.SEASON_NAKED;
            if (isWinterOrNaked) effect = Float.NaN;
        }
        // An unchanged number leaves the running chain alone, so repeated updates don't reset its
        // timing.
        if (myDelayFactor == effect) return;
        myDelayFactor = effect;
        // The old event is removed before a new one is scheduled, so two chains never run at once.
        if (myPendingEvent != null) mySoundContext.timerQueue.removeEvent(myPendingEvent);
        if (!Float.isNaN(myDelayFactor)) {
            scheduleSound();
        }
    }
}
