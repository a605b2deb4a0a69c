/*
 * Plays horse or cow sounds on its own timer queue and sound pool, separate from the shared sound
 * context. start fixes the delay scale and begins a self-rescheduling chain of timer events.
 * setPlay pauses or resumes both the queue and the pool, and dispose releases them once. The pan
 * of each sound can come from a caller-supplied task.
 */
package yo.lib.sound;

import app.runtime.AppLog;
import app.audio.FloatTask;
import app.audio.SoundManager;
import app.audio.SoundPoolPlayer;

import rs.lib.time.TimerEvent;
import rs.lib.time.TimerQueue;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.animals.horse.Horse;

public class HorseSoundController {
    public static final String[] SNORT = new String[] {"horse_snort-01", "horse_snort-02", "horse_snort-03"};
    public static final String[] NEIGH = new String[] {"horse_neigh-01", "horse_neigh-02"};
    public static final String NEIGH_LONG = "horse_neigh_long";
    public static final String[] MOO = new String[] {"moo-01", "moo-02", "moo-03", "moo-04"};
    public static final String[] SHEEP = new String[] {"sheep1"};

    private TimerEvent myPendingEvent;
    private TimerQueue myTimerQueue;
    private SoundPoolPlayer myPool;
    private float mySoundDelay;

    public FloatTask providePan = null;
    /**
     * This is compared with the Horse role constants. Roles other than horse and cow leave the
     * sound id null.
     */
    private int myRole = 0;

    public HorseSoundController(SoundManager soundManager, int role) {
        myRole = role;
        myTimerQueue = new TimerQueue();
        myPool = new SoundPoolPlayer(soundManager);
    }

    private void scheduleSound() {
        // The delay is uniform in [0, 2 * mySoundDelay). With 150000 it averages 150000 and stays
        // under 300000.
        long t = (long) (mySoundDelay * Math.random() * 2);
        String soundId = null;
        if (myRole == Horse.ROLE_HORSE) {
            // For horses, r < 0.05 gives the long neigh (5%), r < 0.2 gives a neigh (15%), and
            // everything else gives a snort (80%).
            float r = (float) Math.random();
            if (r < 0.05) {
                soundId = NEIGH_LONG;
            }
            else if (r < 0.2) {
                soundId = RandomUtils.pickRandomString(NEIGH);
            }
            else {
                soundId = RandomUtils.pickRandomString(SNORT);
            }
        } else if (myRole == Horse.ROLE_COW){
            soundId = RandomUtils.pickRandomString(MOO);
        }

        // Removing any pending event first keeps a single chain when start is called again.
        if (myPendingEvent != null) myTimerQueue.removeEvent(myPendingEvent);
        String finalSoundId = soundId;
        myPendingEvent = new TimerEvent(t) {
            @Override
            public void run(boolean isCanceled) {
                myPendingEvent = null;
                if (isCanceled) return;
                startSound(finalSoundId);
                scheduleSound();
            }
        };
        myTimerQueue.addEvent(myPendingEvent);
    }

    public void dispose() {
        if (myPool == null) {
            // A null pool marks the disposed state. A repeat call only reports an assertion
            // failure.
            AppLog.assertFail("HorseSoundController disposed for the second time");
        }
        else {
            myTimerQueue.dispose();
            myPool.release();
            myPool = null;
        }
    }

    /**
     * This uses the pool, which dispose clears, so call it only before dispose.
     */
    public void setPlay(boolean value) {
        myTimerQueue.setRunning(value);
        myPool.setEnabled(value);
    }

    public void start() {
        mySoundDelay = 150000;
        // This always holds here, because the delay was just set.
        if (!Float.isNaN(mySoundDelay)) {
            scheduleSound();
        }
    }

    public void startSound(String soundId) {
        SoundPoolPlayer.Entry entry;
        String path = "yolib/" + soundId;
        entry = myPool.loadSound(path);
        entry.loop = 0;
        float pan;
        if (providePan != null) {
            pan = providePan.run();
        }
        else {
            pan = 0f;
        }
        // The pan is clamped to [-1, 1], so a provider returning 1.7 yields 1.
        pan = Math.min(1f, Math.max(-1f, pan));
        entry.pan = pan;
        // The volume is fixed at 0.2, and the clamp leaves it unchanged.
        float volume = 0.2f;
        volume = Math.min(1f, Math.max(0f, volume));
        entry.volume = volume;
        entry.play();
    }
}
