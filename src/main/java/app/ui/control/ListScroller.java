/*
 * Drives a paged list's scroll offset from touch drags, flings and programmatic scrolls, and
 * reports changes through signals. attachMotion routes press, move and up events to onPress,
 * onDrag and onRelease. A press fixes a window of cells one page either side, a drag past touch
 * slop moves the offset with elastic resistance beyond the ends, and a release hands the tracked
 * velocity to a 16 ms timer. Each tick of stepAnimation accelerates toward a snap point or
 * scrollTo target; on arrival it stops the timer, may update currentIndex and raises settled.
 * Offsets go negative as content advances unless both rightToLeft and the locale's right-to-left
 * flag are set, which flips the sign.
 */
package app.ui.control;

import android.view.MotionEvent;
import app.display.DisplayContainer;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.ui.ScrollInertia;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

public class ListScroller {

/**
 * Added to frameTimer's dispatcher in the constructor; each timer tick advances the animation one
 * frame.
 */
private static class ReleaseListener implements EventListener {

    final ListScroller owner;

    ReleaseListener(ListScroller owner) {
   	 this.owner = owner;
    }

    @Override
    public void onEvent(Event e) {
   	 owner.stepAnimation();
    }
}

/**
 * Added to a container's onMotion by attachMotion; it casts every event to TouchInputEvent and
 * ignores actions other than down, move and up.
 */
private static class DispatchListener implements EventListener {

    final ListScroller owner;

    DispatchListener(ListScroller owner) {
   	 this.owner = owner;
    }

    @Override
    public void onEvent(Event e) {
   	 TouchInputEvent input = (TouchInputEvent) e;
   	 int action = input.getMotionEvent().getAction();
   	 if (action == MotionEvent.ACTION_DOWN) {
   		 owner.onPress(input);
   	 } else if (action == MotionEvent.ACTION_MOVE) {
   		 owner.onDrag(input);
   	 } else if (action == MotionEvent.ACTION_UP) {
   		 owner.onRelease(input);
   	 }
    }
}

DisplayContainer motionSource;
private EventListener frameListener = new ReleaseListener(this);
private EventListener motionListener = new DispatchListener(this);

public Signal swipeEvents = new Signal();
public Signal offsetChanged = new Signal();
public Signal indexChanged = new Signal();
public Signal dragEnded = new Signal();
public Signal settled = new Signal();

public boolean paused = false;
public boolean bounceEnabled = true;
public boolean rightToLeft = false;
private String orientation = "horizontal";
/**
 * When false, touch x and y are swapped so the scroll axis is always x.
 */
private boolean isHorizontal = true;

/**
 * Scroll position in pixels: 0 at the start, negative further along by default, positive when
 * inverted.
 */
private float offset = 0;
private int cellCount = -1;
private float cellSize = 0;
private int cellsPerPage = 0;
/**
 * Zero means a page is one cell long; see effectivePageLength.
 */
private float pageLengthOverride = 0;
private float endPadding = 0;
private float spacing = 0;
private float bounceDistance = 40;
private float overscrollOffset;
private float edgeOffset = 0;

private int currentIndex = 0;
private int startIndex = -1;
/**
 * Window set by onPress; stepAnimation snaps a fling to one end of it, so one fling moves at most
 * cellsPerPage cells.
 */
private int maxIndex = -1;
private int minIndex = -1;
private int swapTemp;
private boolean isMoving = false;


private Point2 touchOrigin;
private Point2 scrollOrigin;
private boolean movedOffAxis = false;

private float velocity = 0;
private float acceleration = 0;

private long lastFrameTime;
/**
 * NaN means a fling is settling into the index window; a number is the destination given to
 * scrollTo.
 */
private float targetOffset = Float.NaN;
/**
 * Cell requested by scrollToCell, or -1; reset whenever an animation settles.
 */
private int pendingIndex = -1;

private boolean pendingStopNotify = false;
private ScrollInertia dragTracker = new ScrollInertia();
/**
 * (long)(1000f/60) truncates to 16 ms per tick.
 */
private Timer frameTimer = new Timer((long) (1000f/60));

private float effectivePageLength() {
	 return pageLengthOverride == 0 ? cellSize : pageLengthOverride;
}



public ListScroller() {
	 frameTimer.dispatcher.add(frameListener);
}

final void stepAnimation() {
	 // The layout flips only when both flags are set; sign then turns offsets into positive cell
	 // distances in either layout.
	 boolean invertAxis = rightToLeft && RsLocale.ourRightToLeft;
	 int sign = invertAxis ? 1 : -1;

	 long now = System.currentTimeMillis();
	 // Milliseconds since the last tick, release or scrollTo, each of which sets lastFrameTime
	 // before the timer runs; velocity and step both scale by it.
	 long delta = now - lastFrameTime;
	 lastFrameTime = now;

	 float current = offset;
	 float limit = targetOffset;
	 float snapTarget;
	 float lowerBound;
	 float upperBound;

	 if (Float.isNaN(limit)) {
		// Snap candidates are the offsets of maxIndex and minIndex, with the max side capped at
		// the last full page. With pitch 100, page 100, 10 cells, minIndex 2 and maxIndex 4,
		// snapTarget is -400 and upperBound is -200; from -250 the -200 end is nearer and is
		// chosen.
		snapTarget = -Math.min(maxIndex * (cellSize + spacing), cellCount * (cellSize + spacing) - effectivePageLength());
		upperBound = -Math.max(minIndex * (cellSize + spacing), 0);

		if (invertAxis) {
			 snapTarget = maxIndex * (cellSize + spacing);
			 upperBound = Math.min(minIndex * (cellSize + spacing), cellCount * (cellSize + spacing) - effectivePageLength());
		}

		lowerBound = snapTarget;

		// accelerate toward whichever page boundary is nearer
		if (Float.isNaN(snapTarget) || Math.abs(current - upperBound) < Math.abs(current - snapTarget)) {
			 snapTarget = upperBound;
		}
	 } else {
			lowerBound = upperBound = Float.NaN;
			snapTarget = limit;
	 }

	 // Spring pull proportional to the distance left: 50 px away gives 0.002 before dividing by
	 // density.
	 float statDir = (snapTarget - current) * 0.00004f;
	 acceleration = statDir / DeviceConfig.density;
	 velocity += acceleration * delta;

	 float step = DeviceConfig.density * velocity * delta;
	 boolean done = (velocity == 0 && acceleration == 0);

	 // During a fling the stop limit is the window end in the direction of travel; at zero
	 // velocity limit stays NaN, the crossing test fails and the offset just moves by step.
	 if (Float.isNaN(limit)) {
			if(!Float.isNaN(lowerBound) && velocity < 0) {
			limit = lowerBound;
	 }

			if(!Float.isNaN(upperBound) && velocity > 0) {
			limit = upperBound;
	 }
	 }

	 // Arrival means this step would reach or pass limit; the offset is then set exactly to limit
	 // instead of overshooting.
	 if (step >= 0 ? current + step >= limit : current + step <= limit) {
			done = true;
	 } else {
			limit = current;
	 }

	 if (done) {
			frameTimer.stop();
			setOffset(limit);
			acceleration = 0;
			velocity = 0;

			// && binds tighter than ||, so the index is resolved after every fling but after
			// scrollToCell only with one cell per page.
			if (cellsPerPage == 1 && pendingIndex != -1 || Float.isNaN(targetOffset)) {
			// floor(x + 0.99) rounds up unless x is within 0.01 above a whole number: limit -250
			// with pitch 100 gives 3.49, which is 3, and -200 gives 2.99, which is 2.
			// setCurrentIndex may then realign the offset.
			int resolvedIdx = (int) Math.floor(sign * limit / (cellSize + spacing) + 0.99);
				 if (currentIndex != resolvedIdx) {
						setCurrentIndex(resolvedIdx);
				 }
			}

			pendingIndex = -1;
			targetOffset = Float.NaN;
			settled.dispatch(null);
	 } else {
			setOffset(offset + step);
	 }
}

public void setCellsPerPage(int newPerPage) {
	 if (cellsPerPage == newPerPage) {
			return;
	 }

	 cellsPerPage = newPerPage;
}

public void setPageLength(float newLength) {
	 if (pageLengthOverride == newLength) {
			return;
	 }

	 pageLengthOverride = newLength;
}

public void detachMotion() {
	 if (motionSource == null) {
			return;
	 }

	 motionSource.onMotion.removeListener(motionListener);
}

public void setSpacing(float newSpacing) {
	 if (spacing == newSpacing) {
			return;
	 }

	 spacing = newSpacing;
}

/**
 * A release that never started a drag ends here; otherwise a fling starts from the tracker's
 * velocity.
 */
void onRelease(TouchInputEvent input) {
	 dragTracker.onTouchUp(input.getMotionEvent());
	 touchOrigin = null;

	 if (!isMoving) {
			if (pendingStopNotify) {
		dragEnded.dispatch(null);
			}

			return;
	 }

	 isMoving = false;
	 movedOffAxis = false;
	 lastFrameTime = System.currentTimeMillis();
	 velocity = dragTracker.calculateVelocity();

	 // Minimum fling speed, tied to half a page: pitch 100, one cell per page and density 1 give
	 // 100/2 × 2.5/322 ≈ 0.39. Slower non-zero flings are raised to it, while speeds of 0.001 or
	 // less are left to the spring.
	 float minStep = cellsPerPage * (cellSize + spacing) / 2 * 2.5f / 322 / DeviceConfig.density;
	 if (Math.abs(velocity) < minStep && Math.abs(velocity) > 0.001) {
	 velocity = minStep * (velocity > 0 ? 1 : -1);
	 }

	 frameTimer.start();
}

void onPress(TouchInputEvent input) {
	 boolean shouldInvert = rightToLeft && RsLocale.ourRightToLeft;
	 int sign = shouldInvert ? 1 : -1;

	 movedOffAxis = false;
	 // A press during an animation catches it: the timer stops, isMoving stays true so the next
	 // move drags at once, and the window below keeps its old values.
	 isMoving = frameTimer.isRunning();
	 frameTimer.stop();

	 // Points are stored as (along, across) the scroll axis in both orientations.
	 touchOrigin = new Point2(isHorizontal ? input.getX() : input.getY(), isHorizontal ? input.getY() : input.getX());
	 scrollOrigin = new Point2(offset, 0);

	 dragTracker.onTouchDown(input.getMotionEvent());

	 if (!isMoving) {
			// With offset -300, pitch 100, one cell per page and 10 cells, startIndex is 3 and the
			// window is 2..4; an inverted layout swaps the ends.
			startIndex = (int) Math.floor(sign * offset / (cellSize + spacing) + 0.99f);
			maxIndex = Math.min(startIndex + cellsPerPage, cellCount - 1);
			minIndex = Math.max(startIndex - cellsPerPage, 0);

			if (shouldInvert) {
		 swapTemp = minIndex;
		 minIndex = maxIndex;
		 maxIndex = swapTemp;
			}
	 }
}

void onDrag(TouchInputEvent input) {
	 boolean shouldInvert = rightToLeft && RsLocale.ourRightToLeft;

	 if (isMoving) {
			input.consumed = false;
	 }

	 // Moves without a live press are ignored, since a release clears touchOrigin.
	 if (touchOrigin == null) {
			return;
	 }

	 dragTracker.addSample(input.getMotionEvent());

	 float rawX = isHorizontal ? input.getX() : input.getY();
	 float rawY = isHorizontal ? input.getY() : input.getX();

	 float deltaX = (rawX - touchOrigin.x);
	 float deltaY = (rawY - touchOrigin.y);

	 boolean wasDraggingHoriz = Math.abs(deltaX) > DeviceConfig.touchSlop;
	 boolean wasDraggingVert = Math.abs(deltaY) > DeviceConfig.touchSlop;

	 // Once cross-axis travel passes touch slop, movedOffAxis stays set until the next press; with
	 // bounceEnabled it then keeps a drag from starting in this gesture.
	 if (wasDraggingVert) {
			movedOffAxis = true;
	 }

	 boolean shouldBounce = bounceEnabled && movedOffAxis;

	 // A drag starts once along-axis travel passes touch slop, and a new-swipe event is sent once
	 // per gesture.
	 if (!shouldBounce && wasDraggingHoriz && !isMoving) {
			isMoving = true;
			motionSource.dragged();

			SwipeEvent evt = new SwipeEvent();
			evt.isNewSwipe = true;
			swipeEvents.dispatch(evt);
	 }

	 if (!isMoving) {
			return;
	 }

	 float nextOffset = scrollOrigin.x + deltaX;
	 float elasticLimit = bounceDistance;
	 float boundStart = 0;
	 // Allowed offsets run from 0 to minus the content beyond one page: 10 cells of pitch 100 with
	 // page 100 give 0..-900, and an inverted layout mirrors this to 900..0.
	 float boundEnd = -(cellCount * (cellSize + spacing) - effectivePageLength());

	 if (shouldInvert) {
			overscrollOffset = boundEnd;
			boundStart = -overscrollOffset;
			boundEnd = 0;
	 }

	 // Overshoot o is squeezed to (1 - e^(-o/L))·L, which nears bounceDistance L without reaching
	 // it: with L 40, 40 px over shows about 25 px. An L of 0 clamps hard.
	 if (nextOffset > boundStart) {
			float overshoot = nextOffset - boundStart;
			boolean useElastic = elasticLimit != 0;
			nextOffset = useElastic ? boundStart + (float) ((1 - Math.exp(-overshoot / elasticLimit)) * elasticLimit) : boundStart;
	 }

	 if (nextOffset < boundEnd) {
			float overshoot = boundEnd - nextOffset;
			boolean useElastic = elasticLimit != 0;
	 nextOffset = boundEnd - (useElastic ? (float) ((1 - Math.exp(-overshoot / elasticLimit)) * elasticLimit) : 0);
	 }

	 setOffset(nextOffset);
}

/**
 * Once the frame listener is removed, starting the timer no longer reaches stepAnimation.
 */
public void dispose() {
	 frameTimer.dispatcher.removeListener(frameListener);
	 frameTimer.stop();
	 detachMotion();
}

public void setEndPadding(float newPadding) {
	 if (endPadding == newPadding) {
			return;
	 }

	 endPadding = newPadding;
}

/**
 * A new index realigns the offset when cellSize is set, then raises indexChanged; an equal index
 * does neither.
 */
public void setCurrentIndex(int index) {
	 if (currentIndex == index) {
			return;
	 }

	 currentIndex = index;

	 if (cellSize != 0) {
			alignToIndex();
	 }

	 indexChanged.dispatch(null);
}

public void setOffset(float newOffset) {
	 if (offset == newOffset) {
			return;
	 }

	 offset = newOffset;
	 offsetChanged.dispatch(null);
}

public void alignToIndex() {
	 boolean shouldInvert = rightToLeft && RsLocale.ourRightToLeft;
	 int sign = shouldInvert ? 1 : -1;
	 float sanitizedIndex = currentIndex;

	 // Indices at or below 0 snap to the start; indices in the last page pin to the final page and
	 // add endPadding. Indices in between add none.
	 if (sanitizedIndex <= 0) {
			edgeOffset = 0;
			sanitizedIndex = 0;
	 } else if (sanitizedIndex >= cellCount - cellsPerPage) {
			sanitizedIndex = cellCount - cellsPerPage;
			edgeOffset = endPadding;
	 } else {
			edgeOffset = 0;
	 }

	 // With pitch 100, 10 cells, 3 per page and index 8, the index clamps to 7 and the offset
	 // becomes -700 + endPadding, or +700 + endPadding when inverted.
	 setOffset(sign * Math.max(0, sanitizedIndex * (cellSize + spacing)) + edgeOffset);
}

public void setBounceDistance(float newDistance) {
	 if (bounceDistance == newDistance) {
			return;
	 }

	 bounceDistance = newDistance;
}

public int getCurrentIndex() {
	 return currentIndex;
}

public void attachMotion(DisplayContainer motion) {
	 motionSource = motion;
	 motion.onMotion.add(motionListener);
}

public float getVelocity() {
	 return velocity;
}

public float getOffset() {
	 return offset;
}

public void setCellCount(int count) {
	 if (cellCount == count) {
			return;
	 }

	 cellCount = count;
}

public void setCellSize(float size) {
	 if (cellSize == size) {
			return;
	 }

	 cellSize = size;
}

/**
 * Starts the spring from rest toward destination; isNewSwipe is true while a scrollToCell target
 * is pending.
 */
public void scrollTo(float destination) {
	 targetOffset = destination;
	 velocity = 0;
	 lastFrameTime = System.currentTimeMillis();
	 frameTimer.start();
	 SwipeEvent evt = new SwipeEvent();
	 evt.isNewSwipe = (pendingIndex != -1);
	 swipeEvents.dispatch(evt);
}

/**
 * The product is used as an absolute cell index: 2 pages of 3 cells targets cell 6.
 */
public void scrollByPages(int pageDelta) {
	 int cellDelta = pageDelta * cellsPerPage;
	 scrollToCell(cellDelta);
}

public float getCellSize() {
	 return cellSize;
}

/**
 * Scrolls only as far as needed to show the cell plus half a cell of margin on the clipped side;
 * the first and last cells get no margin.
 */
public void scrollToCell(int cell) {
	 boolean shouldInvert = rightToLeft && RsLocale.ourRightToLeft;
	 float length = effectivePageLength();
	 float extraPadding = cellSize / 2;
	 float correctionDelta = 0;

	 if (cell == 0 || cell == cellCount - 1) {
			extraPadding = 0;
	 }

	 float rawTarget = cell * (cellSize + spacing) + offset;
	 // An inverted layout measures from the viewport's far end.
	 float safeTarget = shouldInvert ? rawTarget = offset + length - (cell + 1) * (cellSize + spacing) : rawTarget;

	 // With pitch and cellSize 100, page 300, offset 0 and cell 3, the cell starts at 300, and 300
	 // + 100 + 50 passes 300 by 150. The target is then -150, which puts cell 3 at 150..250 and
	 // leaves half of cell 4 visible.
	 if (safeTarget + cellSize + extraPadding > length) {
			correctionDelta = safeTarget + cellSize + extraPadding - length;
	 } else {
	 float boundedTarget = safeTarget - extraPadding;

	 if (boundedTarget < 0) {
			correctionDelta = boundedTarget;
	 }
	 }

	 pendingIndex = cell;
	 scrollTo(offset - correctionDelta);
}

/**
 * Returns -1 when the cell starts before the viewport, 1 when its end passes the viewport, and 0
 * when it fits. With page 300, offset -150 and pitch 100, cell 1 starts at -50 and gives -1, while
 * cell 3 spans 150..250 and gives 0.
 */
public float getCellVisibility(float targetIndex) {
	 boolean shouldInvert = rightToLeft && RsLocale.ourRightToLeft;
	 float viewport = effectivePageLength();

	 if (targetIndex == -1) {
			AppLog.assertFail("isCellInsideView(), cellIndex is -1");
			return 0;
	 }

	 float rawStart = (cellSize + spacing) * targetIndex + offset;
	 float safeStart = shouldInvert ? offset + viewport - (targetIndex + 1) * (cellSize + spacing) : rawStart;

	 if (safeStart < 0) {
			return -1;
	 }

	 if (safeStart + cellSize > viewport) {
			return 1;
	 }

	 return 0;
}

public void setOrientation(String direction) {
	 if (GeneralUtils.equalsNullSafe(orientation, direction)) {
			return;
	 }

	 orientation = direction;
	 // Any value but "vertical", including null, counts as horizontal.
	 isHorizontal = !GeneralUtils.equalsNullSafe(orientation, "vertical");

	 dragTracker.setOrientation(direction);
}
 
}
