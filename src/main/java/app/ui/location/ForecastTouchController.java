/*
 * Builds a touch area sized to the bar and listens for motion on both it and the bar through one
 * listener. A down records x, a move past the touch slop tells the bar it is being dragged, and an
 * up far enough from the down fires the previous or next button's action. The recorded x is NaN
 * between gestures.
 */
package app.ui.location;

import app.MainAppController;
import app.display.DisplayContainer;
import app.display.Rectangle;
import app.display.TouchInputEvent;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The touch area of the forecast navigation bar: a horizontal swipe over the bar acts as its
 * previous (swipe right) or next (swipe left) button.
 */
public class ForecastTouchController {

    /**
     * The minimum swipe distance before scaling; at a scale of 2 a swipe must cover 80 pixels.
     */
    private static final float SWIPE_DP = 40;

    final DisplayContainer view;
    private final ForecastNavigationBar bar;
    private final EventListener touchListener = new ForecastTouchListener(this);
    /**
     * NaN means no down was seen, so an up without one is ignored.
     */
    private float downX = Float.NaN;

    public ForecastTouchController(MainAppController app, ForecastNavigationBar bar) {
        this.bar = bar;
        this.view = new DisplayContainer() {
            @Override
            public boolean hitTest(float x, float y) {
                // Hits only inside the bar's current size, measured from the view's origin, so a
                // resized bar needs no update here.
                return x >= 0 && y >= 0 && x < ForecastTouchController.this.bar.getWidth() && y < ForecastTouchController.this.bar.getHeight();
            }
        };
        this.view.setHitRect(new Rectangle());
        this.view.setInteractive(true);
        this.view.onMotion.add(this.touchListener);
        // The bar's title and buttons lie over the view: their touches come through the bar.
        bar.setInteractive(true);
        bar.onMotion.add(this.touchListener);
    }

    public DisplayContainer getView() {
        return this.view;
    }

    final void onDown(TouchInputEvent e) {
        this.downX = e.getX();
        e.consumed = true;
    }

    final void onMove(TouchInputEvent e) {
        // Past the touch slop it is a swipe: a button pressed under the finger is let go.
        if (Math.abs(e.getX() - this.downX) > DeviceConfig.touchSlop) {
            this.bar.dragged();
        }
        e.consumed = true;
    }

    final void onUp(TouchInputEvent e) {
        // Consumed goes on to the HUD and the stage, which hear a tap.
        e.consumed = true;
        if (Float.isNaN(this.downX)) {
            return;
        }
        float dx = e.getX() - this.downX;
        // Reset so the next up needs a fresh down.
        this.downX = Float.NaN;
        float min = SWIPE_DP * this.view.stage.getKeyHandler().scale;
        // Example: with a minimum of 80, a dx of 50 is ignored and a dx of -100 fires next.
        if (Math.abs(dx) < min) {
            return;
        }
        // A finger moving right goes back in time, as the previous button does.
        if (dx > 0) {
            this.bar.prevButton.onAction.dispatch(new Event("action"));
        } else {
            this.bar.nextButton.onAction.dispatch(new Event("action"));
        }
    }

    public void dispose() {
        // Removes the one listener from both sources it was added to.
        this.view.onMotion.removeListener(this.touchListener);
        this.bar.onMotion.removeListener(this.touchListener);
    }
}
