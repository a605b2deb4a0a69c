/*
 * Turns two-finger touch input into per-step matrices for zoom and pan and hands each step to
 * scaleListener or panListener. The state goes from END to PRE_END when a second finger lands, and
 * to SCALE while ScaleGestureDetector reports a pinch. It returns to PRE_END when the pinch ends,
 * then becomes DRAG on the next move, which first re-baselines the tracked point. With one finger
 * the state stays END, so moves are left to the caller. A final up or cancel resets to END.
 */
package yo.lib.valdero.core;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch-zoom and drag gesture controller
 */
public class GestureController {
    /**
     * Pointer whose position drives dragging; -1 after reset.
     */
    private int pointerId;
    private float lastX;
    private float lastY;

    private float minScale;
    private boolean started;

    private Matrix scaleMatrix = new Matrix();
    private Matrix dragMatrix = new Matrix();
    private GestureState state = GestureState.END;
    /**
     * Running zoom level, kept within minScale and 100 by onScale.
     */
    private float scale = 1f;

    private final ScaleGestureHandler gestureHandler =
            new ScaleGestureHandler();
    private final ScaleGestureDetector scaleDetector;

    public ScaleListener scaleListener;
    public PanListener panListener;

    public GestureController(Context context) {
        scaleDetector = new ScaleGestureDetector(context, gestureHandler);
    }

    private boolean onDrag(MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        float x = event.getX(index);
        float y = event.getY(index);
        float dx = event.getX(index) - lastX;
        float dy = event.getY(index) - lastY;

        // Lifting a finger only drops back to PRE_END, so the next move re-baselines before any
        // translation.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            setState(GestureState.PRE_END);
            return true;
        }

        switch (state) {
            case PRE_END:
                setState(GestureState.DRAG);
                lastX = x;
                lastY = y;
                break;
            case DRAG:
                // The two translates net to a shift of (dx, dy); e.g. last (100, 50) and current
                // (110, 45) give (10, -5).
                dragMatrix.reset();
                dragMatrix.postTranslate(-lastX, -lastY);
                dragMatrix.postTranslate(lastX + dx, lastY + dy);

                if (panListener != null) {
                    panListener.onPanMatrix(dragMatrix);
                }

                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * When the tracked finger lifts, tracking moves to index 1 if it was at 0, else to index 0.
     * Either way lastX/lastY jump to the tracked finger, so the next drag step doesn't include the
     * lift.
     */
    private void handlePointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);

        if (pointerId == this.pointerId) {
            index = (index == 0) ? 1 : 0;
            this.pointerId = event.getPointerId(index);
            index = event.findPointerIndex(this.pointerId);
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else {
            index = event.findPointerIndex(this.pointerId);
            lastX = event.getX(index);
            lastY = event.getY(index);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                started = true;
                // The first finger is recorded but not consumed.
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                scaleDetector.onTouchEvent(event);
                setState(GestureState.PRE_END);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!started) {
                    return false;
                }

                // With no second finger the state is still END, so the move is left to the caller.
                if (state == GestureState.END) {
                    return false;
                }

                scaleDetector.onTouchEvent(event);

                if (state == GestureState.END) {
                    return true;
                }

                if (state == GestureState.SCALE) {
                    return true;
                }

                return onDrag(event);

            case MotionEvent.ACTION_POINTER_UP:
                scaleDetector.onTouchEvent(event);
                handlePointerUp(event);
                // onDrag sees ACTION_POINTER_UP here and only sets PRE_END.
                onDrag(event);
                return true;

            case MotionEvent.ACTION_UP:
                // Nothing was in progress, so the up is not consumed.
                if (state == GestureState.END) {
                    reset();
                    return false;
                }
                // falls through: an active gesture is reset like a cancel

            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;

            default:
                break;
        }

        return true;
    }

    public void reset() {
        setState(GestureState.END);
        lastX = 0;
        lastY = 0;
        pointerId = -1;
    }

    private void setState(GestureState state) {
        this.state = state;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    private class ScaleGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float focusPrevX = 0f;
        private float focusPrevY = 0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            float scale = scaleFactor * GestureController.this.scale;

            // A step that would pass minScale or 100 is dropped. Returning true marks the movement
            // handled, so the detector doesn't fold it into the next factor.
            if (scale < minScale || scale > 100f) {
                return true;
            }

            GestureController.this.scale = scale;

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            scaleMatrix.reset();
            // Scales about the focus and adds the focus shift since the last step as pan. Example:
            // with factor 1.1 and the focus steady at (200, 300), point (300, 300) maps to (310,
            // 300).
            scaleMatrix.postTranslate(-focusX, -focusY);
            scaleMatrix.postScale(scaleFactor, scaleFactor);
            scaleMatrix.postTranslate(focusX + (focusX - focusPrevX), focusY + (focusY - focusPrevY));

            focusPrevX = focusX;
            focusPrevY = focusY;

            if (scaleListener != null) {
                scaleListener.onScaleMatrix(scaleMatrix);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            setState(GestureState.SCALE);
            // Baseline so the first onScale adds no pan.
            focusPrevX = detector.getFocusX();
            focusPrevY = detector.getFocusY();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Back to PRE_END so the next move starts a fresh drag from the current point.
            setState(GestureState.PRE_END);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public interface ScaleListener {
        void onScaleMatrix(Matrix matrix);
    }

    public interface PanListener {
        void onPanMatrix(Matrix matrix);
    }

    enum GestureState {
        SCALE,
        DRAG,
        PRE_END,
        END
    }
}
