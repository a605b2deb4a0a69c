/*
 * Routes Android touch events into the stage's display tree. A down event finds the last-added
 * container under the point and its nearest interactive ancestor, and captures that target with
 * the pointer id. Later events for that pointer go straight to the captured target until up,
 * cancel or pointer-up releases it. Delivery first fires motionSignal, then bubbles onMotion up
 * through interactive ancestors while each handler marks the event consumed.
 */
package app.display;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import app.runtime.event.Signal;

public class TouchDispatcher {
	
	public Signal motionSignal = new Signal();
	private final Stage stage;
	private int pointerId = -1;
	private DisplayContainer hitTarget = null;
	
	public TouchDispatcher(Stage stage) {
		this.stage = stage;
	}
	
	// maps the global point into the object's local space via the inverse world transform
	private boolean hitTest(DisplayObject obj, float gx, float gy) {
		if (!obj.wantHitTest()) {
			return false;
		}
		float[] m = obj.getWorldTransform();
		float a, b, c, d;
		a = m[0];
		b = m[1];
		c = m[3];
		d = m[4];
		
		float det;
		det = (a * d - b * c);
		det = 1 / det;
		float imt0, imt1, imt3, imt4, imt2, imt5;
		imt0 = det * d;
		imt1 = -det * b;
		imt3 = -det * c;
		imt4 = det * a;
		// The inverse translation is minus the inverse 2x2 part times the translation. Example:
		// scale 2 with tx 10 gives imt0 0.5 and imt2 -5, so global x 30 maps to local 10.
		imt2 = -imt1 * m[5] - imt0 * m[2];
		imt5 = -imt3 * m[2] - imt4 * m[5];
		float lx, ly;
		lx = imt0 * gx + imt1 * gy + imt2;
		ly = imt3 * gx + imt4 * gy + imt5;
		return obj.hitTest(lx, ly);
	}
	
	public void dispatchTouch(TouchInputEvent input, long time) {

		MotionEvent motionEvent = input.getMotionEvent();
		final int action = MotionEventCompat.getActionMasked(motionEvent);
		int index = motionEvent.getActionIndex();
		// True only when the event's acting pointer is the captured one.
		boolean isSame = pointerId != -1 && motionEvent.findPointerIndex(pointerId) == index;
		DisplayContainer target = null;
		if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) && hitTarget != null
				&& isSame) {
			target = hitTarget;
			input.target = target;
			dispatchBubble(target, input);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
				hitTarget = null;
				pointerId = -1;
			}
			return;
		}
		
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		DisplayContainer gameTarget = findTargetAt(x, y);
		// Climbs from the hit container to its nearest interactive ancestor; with none, the stage
		// receives the event.
		while (gameTarget != null && (!gameTarget.isInteractive())) {
			gameTarget = gameTarget.parent;
		}
		DisplayContainer eventTarget = gameTarget == null ? stage : gameTarget;
		
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			hitTarget = eventTarget;
			pointerId = motionEvent.getPointerId(0);
			if (hitTarget != null) {
				hitTarget.myHit = true;
			}
		}
		if (eventTarget == null) {
			eventTarget = stage;
		}
		// Without a capture, events whose target is an interactive container other than the stage
		// are dropped.
		if (hitTarget == null && eventTarget != stage) {
			return;
		}
		
		input.target = eventTarget;
		dispatchBubble(eventTarget, input);
	}
	
	public DisplayContainer findTargetAt(float x, float y) {
		
		DisplayContainer target = findTargetIn(stage, x, y, false);
		return target;
	}
	
	private DisplayContainer findTargetIn(DisplayContainer gn, float x, float y, boolean hitChild) {

		if (!gn.isVisible()) {
			return null;
		}
		
		// Children are searched from last to first, so the last-added child, checked first, wins
		// overlaps. hitChild turns true below any interactive non-stage container, letting
		// non-interactive TexturedQuad nodes there be hit-tested.
		for (int i = gn.children.size() - 1; i >= 0; i--) {
			DisplayObject child = gn.getChildAt(i);
			if (!(child instanceof DisplayContainer)) {
				continue;
			}
			DisplayContainer res = findTargetIn((DisplayContainer) child, x, y, gn.isInteractive() && gn != stage
					|| hitChild);
			if (res != null) {
				return res;
			}
		}
		if ((!gn.isInteractive())
				&& ((!hitChild) || (!(gn instanceof TexturedQuad)))) {
			return null;
		}
		return hitTest(gn, x, y) ? gn : null;
	}
	
	private void dispatchBubble(DisplayContainer target, TouchInputEvent event) {

		event.target = target;
		motionSignal.dispatch(event);
		DisplayContainer bubbleTarget = target;
		while (bubbleTarget != null) {
			if (bubbleTarget.isInteractive()) {
				event.consumed = false;
				event.target = bubbleTarget;
				bubbleTarget.myHit = hitTestTree(bubbleTarget, event.getX(), event.getY());
				bubbleTarget.onMotion.dispatch(event);
				// Bubbling stops at the first interactive container whose handler leaves consumed
				// false; non-interactive ancestors are passed over.
				if (!event.consumed) {
					break;
				}
			}
			bubbleTarget = bubbleTarget.parent;
		}
	}
	
	/**
	 * Checks the object itself, then its children in list order; an invisible object excludes its
	 * whole subtree.
	 */
	private boolean hitTestTree(DisplayObject obj, float x, float y) {
		if (obj == null) {
			return false;
		}
		if (!obj.isVisible()) {
			return false;
		}
		if (hitTest(obj, x, y)) {
			return true;
		}
		if (!(obj instanceof DisplayContainer)) {
			return false;
		}
		DisplayContainer cont = (DisplayContainer) obj;
		int count = cont.children.size();
		for (int i = 0; i < count; i++) {
			DisplayObject child = cont.getChildAt(i);
			if (hitTestTree(child, x, y)) {
				return true;
			}
		}
		return false;
	}
	
}
