/*
 * Passes a progress fraction through an optional interpolator and hands the result to the
 * subclass's animate, so subclasses only see eased values.
 */
package app.animation;

import android.view.animation.Interpolator;

public abstract class AnimationBase {

    /**
     * When null, setFraction forwards the raw fraction unchanged.
     */
    protected Interpolator interpolator;

    public void setFraction(float fraction) {
        float f;
        if (interpolator != null) {
            f = interpolator.getInterpolation(fraction);
        } else {
            f = fraction;
        }
        animate(f);
    }

    protected abstract void animate(float fraction);

}
