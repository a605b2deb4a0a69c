/*
 * Turns touch motion on a display container into tap callbacks. attach registers a
 * TapEventForwarder on the target's onMotion signal, and handleMotion follows each down, move and
 * up sequence. The handler runs on up only if no move since the down went beyond the device touch
 * slop. detach removes the listener and throws if called before attach.
 */
package app.ui.box;

import android.view.MotionEvent;

import app.display.DisplayContainer;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;

public class TapListener {

    private EventListener motionListener = new TapEventForwarder(this);
    private DisplayContainer target;

    private Point2 dragStart;
    /**
     * Once set by a move, this stays true until the next down event.
     */
    private boolean dragged;
    public boolean consumeTaps = true;

    private TapHandler handler;

    public void attach(DisplayContainer target, TapHandler handler) {
        this.target = target;
        this.target.onMotion.add(motionListener);
        this.handler = handler;
    }

    public void detach() {
        if (target == null) throw new RuntimeException("TapListener is not added yet");
        this.target.onMotion.removeListener(motionListener);
        handler = null;
        target = null;
    }

    final void handleMotion(TouchInputEvent event) {
        event.consumed = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (dragStart == null) {
                    AppLog.assertFail("ACTION_MOVE, myDragStartPoint is null");
                    return;
                }
                // For example, with a slop of 8, a down at (100, 100) and a move to (105, 110), dy
                // is -10, which exceeds 8, so the gesture counts as a drag.
                boolean overSlopDistance = false;
                int touchSlop = DeviceConfig.touchSlop;
                float x0 = dragStart.x;
                float y0 = dragStart.y;
                float dx = x0 - event.getX();
                float dy = y0 - event.getY();
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) overSlopDistance = true;
                if (overSlopDistance) dragged = true;
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the start point means a move arriving before the next down hits the
                // assertion above.
                dragStart = null;
                if (dragged) {
                    return;
                }
                if (consumeTaps) event.consumed = false;
                notifyHandler(event);
                break;
            case MotionEvent.ACTION_DOWN:
                // A down event starts a new gesture and resets the drag state.
                dragStart = new Point2(event.getX(), event.getY());
                dragged = false;
                break;
        }
    }

    private void notifyHandler(TouchInputEvent event) {
        handler.handle(event);
    }

    public interface TapHandler {
        void handle(TouchInputEvent event);
    }
}
