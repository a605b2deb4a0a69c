/*
 * Animation callbacks for showing or hiding the control panel. At the start, the touch
 * interceptor's height is set to the control wrapper's current height. At the end, the legend is
 * made visible only when the animation shows the controls.
 */
package yo.radar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import yo.app.R;

class ControlsAnimationListener implements Animation.AnimationListener {
    private final boolean visible;
    private final RadarFragment fragment;

    ControlsAnimationListener(RadarFragment f, boolean visible) {
        this.fragment = f;
        this.visible = visible;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        View wrapper = fragment.findView(R.id.control_wrapper);
        // The height is read once at animation start, so later size changes of the wrapper are not
        // followed.
        ViewGroup.LayoutParams lp  = fragment.touchInterceptor.getLayoutParams();
        lp.height = wrapper.getHeight();
        fragment.touchInterceptor.setLayoutParams(lp);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (visible) {
            fragment.legendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
