package yo.radar.tile.view;

import android.view.MotionEvent;

/**
 * Touch events listener.
 */
public interface TouchListener {

    /**
     * Invoked when touch down on view occurred.
     */
    boolean onTouchDown(MotionEvent me);

    /**
     * Invoked when touch up on view occurred.
     */
    boolean onTouchUp(MotionEvent me);
}
