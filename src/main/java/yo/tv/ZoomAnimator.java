/*
 * Scales a view from 1 up to a given maximum, and optionally fades it from minAlpha to 1, driven
 * by a progress value between 0 and 1. animateTo either jumps to the end value or runs a
 * TimeAnimator that eases progress from its current value over the given duration. While that
 * runs, a ViewPropertyAnimator fades alpha, and AnimatorClearListener drops the animator when it
 * ends.
 */
package yo.tv;

import android.animation.TimeAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates zoom for a view and optionally changes alpha.
 */
public class ZoomAnimator implements TimeAnimator.TimeListener {
    public boolean alphaEnabled = false;
    public float minAlpha = 0.8f;
    private final View view;
    private final int duration;
    /**
     * Extra scale above 1; for example, a maximum of 1.2 gives 0.2.
     */
    private final float scaleRange;
    private float currentValue = 0.0f;
    private float startValue;
    /**
     * startValue and valueDelta fix where the animation starts and how far it goes. For example,
     * animating from 0.25 to 1 gives a delta of 0.75.
     */
    private float valueDelta;

    private final TimeAnimator timer = new TimeAnimator();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    ViewPropertyAnimator animator;

    /**
     * Creates new instance of ZoomAnimator.
     * @param view is view to animate.
     * @param scale maximum scale.
     * @param duration animation duration in milliseconds.
     */
    public ZoomAnimator(View view, float scale, int duration) {
        this.view = view;
        this.duration = duration;
        this.scaleRange = scale - 1;
        this.timer.setTimeListener(this);
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        float value;
        // Past the duration, progress is held at 1 and the timer stops, so the last frame lands
        // exactly on the target.
        if (totalTime >= duration) {
            value = 1.0f;
            timer.end();
        } else {
            // For example, 150 ms into a 300 ms animation gives 0.5 before easing.
            value = (float) ((double) totalTime / (double) duration);
        }
        if (interpolator != null) {
            value = interpolator.getInterpolation(value);
        }
        setProgress(startValue + value * valueDelta);
    }

    public void setProgress(float value) {
        currentValue = value;
        // With scaleRange 0.2, progress 0.5 gives a scale of 1.1; with minAlpha 0.8 the same
        // progress gives an alpha of 0.9.
        float scale = 1.0f + value * scaleRange;
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (alphaEnabled) {
            view.setAlpha(minAlpha + (1.0f - minAlpha) * value);
        }
    }

    private void stopTimer() {
        timer.end();
    }

    public void animateTo(boolean value, boolean force) {
        // Any running zoom or fade stops first, so the new animation starts from the current
        // progress.
        stopTimer();
        float v = value ? 1.0f : 0.0f;
        float targetAlpha = minAlpha + (1.0f - minAlpha) * v;
        if (animator != null) {
            animator.cancel();
        }
        if (force) {
            setProgress(v);
            if (alphaEnabled) {
                view.setAlpha(targetAlpha);
            }
        } else if (currentValue != v) {
            startValue = currentValue;
            valueDelta = v - startValue;
            timer.start();
            if (alphaEnabled) {
                animator = view.animate();
                animator.alpha(targetAlpha);
                animator.setListener(new AnimatorClearListener(this));
            }
        }
    }
}
