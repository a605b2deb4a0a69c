/*
 * Walks a man straight toward a target depth (Z), moving X in proportion so that he reaches the
 * target X when he reaches the target Z. doStart must run first: it picks the facing from the
 * target, selects the matching armature, records the start point and subscribes to the walk
 * animation's loop event. Each tick advances Z by zSpeed·dt and then recomputes X. The arrival
 * test runs either on every tick or once per completed walk loop, depending on checkTargetOnTick.
 * When the man passes the target, Z is snapped back onto the target and the script finishes.
 */
package yo.lib.yogl.town.man;

import dragonBones.Armature;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Event;

public class ManVerticalWalkScript extends ManScript {
    private Armature myArmature;
    /**
     * Called once per completed walk animation cycle; when the test runs per loop, this is its
     * only trigger. The running checks stop further work once the script has finished.
     */
    private EventListener onLoopComplete = new EventListener() {
        public void onEvent(Event event) {
            myMan.controlPoint();
            if (!myIsRunning) return;

            onStep();
            if (!myIsRunning) return;
        }
    };


    /**
     * Default false. When true, the target is checked on every tick instead of at each walk loop.
     */
    public boolean checkTargetOnTick = false;

    private float myStartZ = Float.NaN;

    private float myTargetZ = Float.NaN;

    private float myStartX = Float.NaN;

    private float myTargetX = Float.NaN;

    public ManVerticalWalkScript(Man man) {
        super(man);
    }

    public void setTargetX(float target) {
        myTargetX = target;

    }

    public void setTargetZ(float target) {
        myTargetZ = target;
    }

    private void checkTargetZ() {
        if (Float.isNaN(myTargetZ)) {
            AppLog.error("myTargetZ is Float.NaN");
            return;
        }
        // Direction 4 means Z falls toward the target, so Z below the target counts as passing it;
        // otherwise Z above the target does. Either overshoot is clamped back to the target before
        // finishing.
        if (myMan.getDirection() == 4) {
            if (myMan.getZ() < myTargetZ) {
                myMan.setZ(myTargetZ);
                finish();
            }
        }
        else {
            if (myMan.getZ() > myTargetZ) {
                myMan.setZ(myTargetZ);
                finish();
            }
        }
    }

    protected void doPlay(boolean value) {
        myMan.getBody().setPlay(value);
    }

    protected void doStart() {
        // A target deeper than the current Z gives direction 3 with the "Back" view; an equal or
        // smaller target gives direction 4 with the "Front" view.
        myMan.setDirection(myTargetZ > myMan.getZ() ? 3 : 4);
        String viewName = myMan.getDirection() == 3 ? "Back" : "Front";
        myMan.setPreviousMan(null);
        myMan.getBody().setAnimationName("walk");

        myArmature = myMan.getBody().selectArmature(viewName);

        myStartX = myMan.getX();
        // With no X target set, the walk stays purely vertical.
        if (Float.isNaN(myTargetX))
        {
            myTargetX = myStartX;
        }

        myStartZ = myMan.getZ();

        myMan.getBody().startAnimation();
        myMan.getBody().setPlay(myIsPlay);
        myArmature.addEventListener("loopComplete", onLoopComplete);
    }

    protected void doTick(final float dt) {
        float oldZ = myMan.getZ();
        oldZ += myMan.zSpeed * dt;
        myMan.setZ(oldZ);
        // If the target Z equals the start Z, X goes straight to the target X.
        float per = myTargetZ == myStartZ ? 1f : (myMan.getZ() - myStartZ) / (myTargetZ - myStartZ);
        myMan.setX(myStartX + (myTargetX - myStartX) * per);
        if (checkTargetOnTick) {
            checkTargetZ();
        }
    }

    private void onStep() {
        if (!checkTargetOnTick) {
            checkTargetZ();
        }
    }

    protected void doFinish() {
        // A cancelled script leaves the loop listener attached.
        if (myIsCancelled) return;
        myArmature.removeEventListener("loopComplete", onLoopComplete);
    }
}
