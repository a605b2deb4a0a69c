/*
 * Keeps a man seated on a bench. doStart switches him to the sitting armature at the seat's x, the
 * projected seat y and the bench z, and starts listening to stage model changes. Each tick counts
 * timers down by timeSpan. A random timeout, or an "enough" countdown that runs only while
 * conditions are bad, stands him up. A short stand delay then requests the exit, and finish waits
 * until he has street life. The posture is re-randomized periodically while he sits.
 */
package yo.lib.yogl.town.bench;

import app.runtime.FloatRange2;
import app.runtime.Smoother;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManBody;
import yo.lib.yogl.town.man.ManScript;

public class ManBenchScript extends ManScript {
    private BenchPart myBench;
    private BenchSeat mySeat;
    /**
     * Every timer here uses −1 to mean off.
     */
    private float myTimeoutTimer = -1;
    private float myEnoughTimer = -1;
    private float myChangePostureTimer = -1;

    /**
     * Delay before leaving once the bench stops being in good condition.
     */
    private static final FloatRange2 ENOUGH_RANGE = new FloatRange2(2000, 10000);
    private static final FloatRange2 TIMEOUT_RANGE = new FloatRange2(10000, 60000);
    private static final FloatRange2 CHANGE_POSTURE_RANGE = new FloatRange2(5000, 20000);
    /**
     * Fixed delay between standing up and finishing, since min and max are equal.
     */
    private static final FloatRange2 EXIT_STAND_RANGE = new FloatRange2(200, 200);
    private boolean myExitPending = false;
    private float myExitStandTimer = -1;

    public ManBenchScript(BenchPart bench, BenchSeat seat) {
        super(seat.man);
        mySeat = seat;
        myBench = bench;
    }

    private void changePosture() {
        ManBody body = myMan.getManBody();
        body.getCurrentArmature().getAnimation().gotoAndStop("" + RandomUtils.randomInt(0, body.sitFrontPostureCount));
    }

    private void requestExit() {
        myExitPending = true;
    }

    private void requestStandExit() {
        // Stops posture changes so the standing pose is not swapped back to a sitting frame.
        if (myChangePostureTimer != -1) myChangePostureTimer = -1;
        myMan.setY(0);
        myMan.getManBody().selectArmature("Front");
        myExitStandTimer = EXIT_STAND_RANGE.randomValue();
    }

    private EventListener onStageModelChange = new EventListener() { public void onEvent(Event event) {
        YoStageModelDelta d = (YoStageModelDelta) ((ValueEvent) event).value;
        if (d.all || d.weather) updateEnough(); 
    }};

    private void updateEnough() {
        myMan.getLandscape().getStageModel();
        boolean value = myBench.isGoodCondition();
        // Returns early when state already matches: good with no countdown, or bad with a
        // countdown running. Repeated bad changes therefore do not restart a running countdown.
        if (value == (myEnoughTimer == -1)) return;
        if (value) {
            // Conditions turned good, so a pending departure is called off.
            myEnoughTimer = -1;
            return;
        }
        myEnoughTimer = RandomUtils.randomFloatInRange(ENOUGH_RANGE);
    }

    @Override protected void doFinish() {
        // Removes the listener added in doStart, so no weather updates reach a finished script.
        myMan.getLandscape().getStageModel().onChange.removeListener(onStageModelChange);
    }

    @Override protected void doStart() {
        Man man = getMan();
        ManBody body = man.getManBody();
        body.selectArmature("SitFront");
        body.getCurrentArmature().getAnimation().gotoAndStop("" + RandomUtils.randomInt(0, body.sitFrontPostureCount));
        man.setX(mySeat.getX());
        Smoother projector = man.getProjector();
        // The bench's seat screen y is passed through the man's projector with the bench z to get
        // his y.
        float y = projector.smooth(myBench.seatScreenY, myBench.z);
        man.setY(y);
        man.setZ(myBench.z);
        man.setDirection(4);
        myTimeoutTimer = RandomUtils.randomFloatInRange(TIMEOUT_RANGE);
        myChangePostureTimer = RandomUtils.randomFloatInRange(CHANGE_POSTURE_RANGE);
        myMan.getLandscape().getStageModel().onChange.addListener(onStageModelChange);
        // Checks once at start, so bench conditions that are already bad begin the countdown
        // immediately.
        updateEnough();
    }

    @Override protected void doTick(float timeSpan) {
        // The timeout and enough timers each stand him up on their own; either one expiring starts
        // the stand delay.
        if (myTimeoutTimer != -1) {
            myTimeoutTimer -= timeSpan;
            if (myTimeoutTimer < 0) {
                myTimeoutTimer = -1;
                requestStandExit();
            }
        }
        if (myEnoughTimer != -1) {
            myEnoughTimer -= timeSpan;
            if (myEnoughTimer < 0) {
                myEnoughTimer = -1;
                requestStandExit();
            }
        }
        if (myExitStandTimer != -1) {
            myExitStandTimer -= timeSpan;
            if (myExitStandTimer < 0) {
                myExitStandTimer = -1;
                requestExit();
            }
        }
        // Posture changes repeat: the timer reloads with a fresh random span instead of switching
        // off.
        if (myChangePostureTimer != -1) {
            myChangePostureTimer -= timeSpan;
            if (myChangePostureTimer < 0) {
                myChangePostureTimer = RandomUtils.randomFloatInRange(CHANGE_POSTURE_RANGE);
                changePosture();
            }
        }
        if (myExitPending) {
            // Finishing is held off while the man has no street life; myExitPending stays true, so
            // it is retried on the next tick.
            if (myMan.getStreetLife() == null) return;
            myExitPending = false;
            finish();
        }
    }
}
