/*
 * Owns the editor's photo and its transform matrix, draws the photo through that matrix, and turns
 * touches into pinch-zoom and drag. handleTouch gives every event to the scale detector first.
 * While a pinch runs, ScaleListener composes a zoom around the moving focus onto photoMatrix,
 * checked against the coordinator's position rules. Otherwise TouchMoveHelper, which receives the
 * same matrix object, handles the event. After each handled event, the matrix is submitted to the
 * coordinator. If the coordinator rejects it when the finger lifts, zoomToRect animates the photo
 * into the coordinator's photo bounds.
 */
package yo.lib.valdero.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.valdero.util.EraserLog;
import app.valdero.util.RectFitUtils;
import app.valdero.util.TouchMoveHelper;
import app.valdero.util.TouchSlopController;

public class PhotoLayer implements LayersCoordinator.CoordinatorListener, TouchMoveHelper.OnMatrixChangedListener {
    /**
     * Passed to TouchSlopController; PanListener extends NullCallbacks and overrides nothing.
     */
    private PanListener dragListener;
    private final ScaleListener scaleListener;
    private final ScaleGestureDetector scaleDetector;
    private final TouchSlopController gestureDetector;
    private final Bitmap photo;
    private final Matrix photoMatrix;
    private final LayersCoordinator editor;
    private final TouchMoveHelper touchHandler;
    /**
     * Set by onScaleEnd and cleared by the next handleTouch call, which hands that event to
     * TouchMoveHelper.resume.
     */
    private boolean scaleEnded;
    /**
     * Optional. onTransformStart fires on every scale step; onTransformEnd fires when
     * TouchMoveHelper reports a matrix change.
     */
    private TransformListener callback;

    public PhotoLayer(Context context, LayersCoordinator editor, Bitmap photo) {
        this.editor = editor;
        this.photo = photo;
        this.photoMatrix = editor.getStartPhotoMatrix();
        // Registers this layer as the coordinator's listener before the starting matrix is
        // submitted at the end of the constructor.
        editor.setListener(this);
        this.scaleListener = new ScaleListener();
        this.dragListener = new PanListener();
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
        this.gestureDetector = new TouchSlopController(context, dragListener);
        touchHandler = new TouchMoveHelper(photoMatrix, editor);
        touchHandler.setListener(this);
        editor.submitPositionMatrix(photoMatrix);
    }

    /**
     * Runs after any event that the scale detector or TouchMoveHelper reports as handled, not only
     * on lift. It redraws and submits the matrix, and animates back into the photo bounds only for
     * ACTION_UP with a rejected matrix.
     */
    private void handleTouchUp(MotionEvent e) {
        editor.invalidateView();
        boolean ok = editor.submitPositionMatrix(photoMatrix);
        if (e.getAction() == MotionEvent.ACTION_UP && !ok) {
            zoomToRect(editor.getPhotoBounds());
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(photo, photoMatrix, null);
    }

    public void setCallback(TransformListener callback) {
        this.callback = callback;
    }

    @Override
    public void onMatrixChanged() {
        if (callback != null) {
            callback.onTransformEnd();
        }
    }

    public boolean handleTouch(MotionEvent e) {
        // The scale detector must see every event first, because its callbacks may set scaleEnded
        // during this call.
        boolean result = scaleDetector.onTouchEvent(e);

        // Right after a pinch ends, the remaining finger resumes dragging from the current matrix,
        // and this event is consumed without being checked.
        if (scaleEnded) {
            touchHandler.resume(e);
            scaleEnded = false;
            return true;
        }

        if (!scaleDetector.isInProgress()) {
            if (touchHandler.onTouchEvent(e)) {
                handleTouchUp(e);
            }
        }
        else if (touchHandler.isActive()){
            touchHandler.pause();
        }

        if (result) {
            handleTouchUp(e);
            return true;
        }
        return false;
    }

    /**
     * A null target is ignored. from is the bitmap bounds and to is where the bitmap currently
     * appears on screen. The animation moves from to toward targetRect and rebuilds the matrix
     * from the bitmap bounds on every frame.
     */
    public void zoomToRect(RectF targetRect) {
        if (targetRect == null) {
            return;
        }

        RectF from = new RectF(0f, 0f, photo.getWidth(), photo.getHeight());
        RectF to = new RectF();
        photoMatrix.mapRect(to, from);
        editor.runAnimation(new RectAnimation(from, to, targetRect));
    }

    public interface TransformListener {
        void onTransformStart();
        void onTransformEnd();
    }

    /**
     * Runs for 300 ms with ease-in-out. On each frame, RectFitUtils computes currentRect from the
     * interpolated time delta, toRect and targetRect. CENTER keeps the photo's aspect ratio and
     * centers it in that rect. The matrix is then submitted and redrawn.
     */
    private class RectAnimation extends Animation {
        private final RectF fromRect = new RectF();
        private final RectF toRect = new RectF();
        private final RectF targetRect = new RectF();
        private final RectF currentRect = new RectF();

        private RectAnimation(RectF from, RectF to, RectF target) {
            fromRect.set(from);
            toRect.set(to);
            targetRect.set(target);

            setDuration(300);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float delta, Transformation transformation) {
            RectFitUtils.interpolateRect(currentRect, delta, toRect, targetRect);
            photoMatrix.setRectToRect(fromRect, currentRect, Matrix.ScaleToFit.CENTER);

            editor.submitPositionMatrix(photoMatrix);
            editor.invalidateView();
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastFocusX = 0;
        private float lastFocusY = 0;
        private Matrix scaleMatrix = new Matrix();
        private Matrix tempMatrix = new Matrix();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (callback != null) {
                callback.onTransformStart();
            }

            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // Translate the focus to the origin, scale, then translate back plus the focus shift
            // since the last step, so a pinch also pans with the fingers. Example: focus
            // (100,100), last focus (90,100), factor 1.1: point (200,100) → (100,0) → (110,0) →
            // (220,100).
            scaleMatrix.reset();
            scaleMatrix.postTranslate(-focusX, -focusY);
            scaleMatrix.postScale(scaleFactor, scaleFactor);

            float deltaX = focusX - lastFocusX;
            float deltaY = focusY - lastFocusY;
            scaleMatrix.postTranslate(focusX + deltaX, focusY + deltaY);

            // The step is tried on a copy, so photoMatrix changes only if the coordinator accepts
            // the result.
            tempMatrix.set(photoMatrix);
            tempMatrix.postConcat(scaleMatrix);

            if (editor.isPositionOk(tempMatrix)) {
                photoMatrix.postConcat(scaleMatrix);
            } else {
                // Fallback: rebuild the zoom without the focus shift, let the coordinator enforce
                // a minimum width, then add the shift back. A null result from ensureMinimumWidth
                // applies nothing, but the focus is still recorded.
                scaleMatrix.reset();
                scaleMatrix.postTranslate(-focusX, -focusY);
                scaleMatrix.postScale(scaleFactor, scaleFactor);
                scaleMatrix.postTranslate(focusX, focusY);

                Matrix fittedMatrix = editor.ensureMinimumWidth(scaleMatrix);
                if (fittedMatrix != null) {
                    fittedMatrix.postTranslate(deltaX, deltaY);

                    // A null result from fitPhotoToFrame drops the step without updating
                    // lastFocus, so the next step's delta includes this step's movement.
                    if (editor.fitPhotoToFrame(fittedMatrix) == null) {
                        return true;
                    }
                    photoMatrix.postConcat(fittedMatrix);
                }
            }

            lastFocusX = focusX;
            lastFocusY = focusY;

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            EraserLog.logInfo("PhotoLayer::ScaleListener", "onScaleBegin: detector=%s", detector);
            // Seeding the last focus makes the first onScale delta zero.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            EraserLog.logInfo("PhotoLayer::ScaleListener", "onScaleEnd:");
            scaleEnded = true;
        }
    }

    /**
     * Holds drag state fields; it is the callback object given to TouchSlopController.
     */
    private class PanListener extends TouchSlopController.NullCallbacks {
        private float lastX = 0;
        private float lastY = 0;
        private Matrix startMatrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
    }
}
