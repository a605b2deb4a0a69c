/*
 * Simulates a damped angular spring that pulls the angle toward the point where baseAngle minus
 * angle times scale is zero, and writes that angle to the target as a rotation in radians. Changes
 * to the base angle, scale or damping mark the stick dirty. A timer runs only while the stick is
 * both enabled and dirty. Each tick calls step() to integrate one time step and then applyAngle()
 * to rotate the target. Every change of angle is announced through dispatcher, and the stick
 * clears its own dirty flag once motion and pull become negligible.
 */
package app.runtime.ui.stick;

import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;

import rs.lib.util.Timer;

/**
 * A stick attached to display object that keeps in vertical position independently of location and rotation,
 * and reacts to translation by rotating around the target point.
 */

public class VerticalStick {



    protected DisplayObject target;

    private EventListener listener;

    private Timer timer;

    private float timeStep;

    /**
     * Upper clamp in degrees; step() pins the angle here and reflects its velocity.
     */
    public float maxAngle = 90.0f;

    private float damping;

    /**
     * Gives a timeStep of 1/25 = 0.04, so the restoring term in step() is scaled by 0.0016.
     */
    private static float timeConstant = 25.0f;

    private float scale;
    private float baseAngle;
    private float angle;
    private float prevAngle;

    private boolean enabled;
    private boolean dirty;

    public Signal dispatcher;
    boolean disposed;


    private String name;

    public VerticalStick() {
        this(null);
    }

    private float computeTargetAngle(){
        return baseAngle - angle*scale;
    }

    final void applyAngle() {
        float a = angle;
        applyRotation(a);
    }

    /**
     * The timer should run only while enabled and dirty; comparing with isRunning() first skips
     * calling start or stop when it is already in that state.
     */
    private void updateTimer(){
        boolean isTimerRunning = enabled && dirty;
        if (timer.isRunning()==isTimerRunning) return;
        if (isTimerRunning) timer.start();
        else timer.stop();
    }

    /**
     * Verlet-style step: the new angle is the current angle plus damping times the last change
     * plus the pull times timeStep squared. With baseAngle 10, scale 1 and angle and prevAngle 0,
     * the pull of 10 times 0.0016 gives 0.016. The next step adds 0.8*0.016 plus 9.984*0.0016 and
     * reaches about 0.0448.
     */
    final void step() {

        float ta = computeTargetAngle();

        float a = angle;
        float aa = a - prevAngle;
        float attractionAcc = ta*timeStep*timeStep;
        float dragAcc = damping*aa;

        float newa = dragAcc + attractionAcc + a;

        prevAngle = a;

        boolean wasLimit = false;
        if (newa>maxAngle) {
            a = maxAngle;
            wasLimit = true;
        }else if (newa<-90.0f) {
            // the lower limit is fixed and does not follow maxAngle
            a = -90.0f;
            wasLimit = true;
        }
        else a = newa;

        if (wasLimit) {
            // Mirrors the previous angle across the limit so the next change is reversed, a
            // bounce: an old angle of 85 clamped at 90 gives prevAngle 95 and a next change of -5.
            prevAngle = a + (a - prevAngle);
            setAngle(a);
        }else
            setAngle(newa);

        // Settles when both motion and pull are tiny, or when motion is tiny while pinned at a
        // limit. Clearing dirty stops the timer until a setter changes something.
        if(Math.abs(aa) + Math.abs(attractionAcc)<0.01f || (Math.abs(aa)<0.01f && wasLimit))
        {
            dirty = false; // disable stick
            updateTimer();
        }

    }

    public VerticalStick(DisplayObject aTarget) {

        listener = new VerticalStickListener(this);

        scale = 1.0f;
        baseAngle =0f;
        angle = 0f;
        prevAngle = 0;
        damping = 0.8f;

        enabled = false;
        dirty = false;

        target = aTarget;

        dispatcher = new Signal();

        timeStep = 1.0f /timeConstant;

        // Tick interval in milliseconds: 0.04*1000 = 40, scaled by AppLog.timeScale and truncated
        // to a long.
        long interval = (long)((Math.max(0.0f, timeStep*1000.0f))*AppLog.timeScale);

        timer = new Timer(interval);
        timer.dispatcher.add(listener);

        // Enabled last, but dirty is still false, so updateTimer() leaves the timer stopped until
        // a setter marks the stick dirty.
        enabled = true;
        updateTimer();
    }

    public void dispose()
    {
        timer.dispatcher.removeListener(listener);
        timer.stop();
        // The listener checks this flag, so any later tick logs an error instead of stepping.
        disposed = true;
    }

    public DisplayObject getTarget() {
        return target;
    }

    public void reset() {
        setAngle(0);
        // Copying the angle into prevAngle zeroes the velocity, so the next step starts from rest;
        // dirty is left as it was.
        prevAngle = angle;
        applyAngle();
    }

    private void setAngle(float a) {
        if (angle==a) return;
        angle = a;
        // Listeners get a null event on each real change; equal values return early above.
        dispatcher.dispatch(null);
    }

    public void setBaseAngle(float nextBaseAngle) {
        if (baseAngle==nextBaseAngle) return;
        baseAngle = nextBaseAngle;
        dirty = true;
        updateTimer();
    }

    public void setScale(float value) {
        if (scale==value) return;
        scale = value;
        dirty = true;
        updateTimer();
    }


    protected void applyRotation(float angle)
    {
        if (target==null) return;

        // Degrees to radians: 90 becomes about 1.5708.
        double nextRotation = angle * Math.PI / 180;
        target.setRotation((float)nextRotation);
    }

    /**
     * Unlike the other setters, this marks the stick dirty even when the value is unchanged.
     */
    public void setDamping(float damping) {
        this.damping = damping;
        dirty = true;
        updateTimer();
    }

    public void setTarget(DisplayObject value) {
        target = value;
        // Pushes the current angle onto the new target at once rather than waiting for the next
        // tick.
        applyAngle();
    }


    public void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        updateTimer();
    }

    public void setName(String name) {
        this.name = name;
    }

}
