/*
 * Turns a one-finger drag into translations of a shared Matrix. Each move builds a translation
 * from the pointer's offset since lastX/lastY and passes it to the LayersCoordinator's
 * fitPhotoToFrame, which can adjust or reject it. An accepted result is post-concatenated onto the
 * matrix given to the constructor. The tracked pointer id lets a drag continue after a finger
 * lifts. pause and resume let outside code suspend moves and reset the base position without
 * dropping the pointer.
 */
package app.valdero.util;

import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import yo.lib.valdero.core.editor.LayersCoordinator;

public class TouchMoveHelper {
	/**
	 * This instance belongs to the caller. It is only ever post-concatenated, so whoever holds the
	 * same instance sees each move.
	 */
	private final Matrix matrix;
	private final LayersCoordinator editor;
	private Matrix tempMatrix = new Matrix();
	private Point anchorPoint;
	private float lastX;
	private float lastY;
	private float[] matrixValues = new float[9];
	private boolean active = false;
	private int activePointerId = -1;
	private OnMatrixChangedListener listener;

	public interface OnMatrixChangedListener {
		void onMatrixChanged();
	}

	public TouchMoveHelper(Matrix matrix, LayersCoordinator editor) {
		this.matrix = matrix;
		this.editor = editor;
	}

	private void handlePointerUp(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			anchorPoint = new Point();
			anchorPoint.set((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
			// When the tracked finger lifts, the other of the first two pointers takes over; for
			// example, index 0 lifting hands control to index 1. That pointer's position becomes
			// the new base, so the next move does not jump.
			int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			activePointerId = event.getPointerId(newPointerIndex);
			lastX = event.getX(newPointerIndex);
			lastY = event.getY(newPointerIndex);
			EraserLog.logDebug("TouchMoveHelper", "handlePointerUp: switching to pointer %d, lastX=%f, lastY=%f", newPointerIndex, lastX, lastY);
		} else {
			// A different finger lifted, so the tracked pointer's current position is reread as
			// the base.
			int activePointerIndex = event.findPointerIndex(activePointerId);
			lastX = event.getX(activePointerIndex);
			lastY = event.getY(activePointerIndex);
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			lastX = event.getX();
			lastY = event.getY();
			active = true;
			return true;
		case MotionEvent.ACTION_MOVE: {
			if (!active) {
				return false;
			}

			int pointerIndex = event.findPointerIndex(activePointerId);

			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			// Offset from the previous event; for example, lastX 100 and x 112 give dX 12. The
			// base moves forward after every handled move, so no offset is applied twice.
			float dX = event.getX(pointerIndex) - lastX;
			float dY = event.getY(pointerIndex) - lastY;

			tempMatrix.reset();
			tempMatrix.postTranslate(dX, dY);

			Matrix matrix = editor.fitPhotoToFrame(tempMatrix);
			// A null result means the coordinator rejected this step. The base still advances, so
			// the rejected offset is dropped rather than carried into the next move.
			if (matrix == null) {
				lastX = x;
				lastY = y;
				return false;
			} else {
				tempMatrix = matrix;
				this.matrix.postConcat(tempMatrix);

				tempMatrix.getValues(matrixValues);

				// we need to notify only if real movement occurs
				if (!(lastY == y && lastX == x) && listener != null) {
					listener.onMatrixChanged();
				}

				lastX = x;
				lastY = y;
				return true;
			}
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			reset();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(event);
			// Breaks out to return false, which reports this event as not consumed.
			break;
		}
		return false;
	}

	public void resume(MotionEvent event) {
		EraserLog.logDebug("TouchMoveHelper", "resume: event=%s", event);
		int action = MotionEventCompat.getActionMasked(event);
		if (action == MotionEvent.ACTION_POINTER_UP) {
			handlePointerUp(event);
		} else if (action == MotionEvent.ACTION_MOVE) {
			int pointerIndex = event.findPointerIndex(activePointerId);
			lastX = event.getX(pointerIndex);
			lastY = event.getY(pointerIndex);
		}
		// resume keeps the current activePointerId, so a MOVE event passed here must still contain
		// the tracked pointer.
		active = true;
	}

	public void pause() {
		EraserLog.logInfo("TouchMoveHelper", "pause");
		active = false;
	}

	public void reset() {
		active = false;
		lastX = 0;
		lastY = 0;
		activePointerId = -1;
		anchorPoint = null;
	}

	public boolean isActive() {
		return active;
	}

	public void setListener(OnMatrixChangedListener listener) {
		this.listener = listener;
	}

}
