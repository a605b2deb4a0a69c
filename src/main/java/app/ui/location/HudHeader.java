/*
 * Slides the HUD header vertically with touch drags and snaps it to shown or hidden on release. A
 * press records the start point, a move past a scaled threshold starts the swipe and drags the
 * offset, and release picks a mode by the halfway point. The swipe controller clamps the offset,
 * moves the header, and reports progress to the screen. The hidden offset is the negated content
 * top unless the screen sets its own.
 */
package app.ui.location;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.ui.control.Control;

/**
 * The top part of the HUD (header, forecast, time bar and the widgets under them). A vertical swipe
 * slides it up out of view, down to its content top, or back; its swipe controller holds the offset
 * (0 shown, the hidden offset hidden) and the mode it settles in (0 shown, 1 hidden).
 */
public class HudHeader extends Control {

    public static final int MODE_SHOWN = 0;
    public static final int MODE_HIDDEN = 1;

    public Signal swipeStartSignal = new Signal();
    public Signal swipeEndSignal = new Signal();

    private final HudScreenBase screen;
    private final SwipeController swipeController = new SwipeController();
    private int contentTop;
    /**
     * NaN means no press is being tracked, so moves and releases without a prior press are
     * ignored.
     */
    private float downY = Float.NaN;
    private float downOffset;
    private boolean swiping;

    /**
     * Offset of the header from its place, and the mode it rests in.
     */
    public class SwipeController {
        private float offset;
        private int mode = MODE_SHOWN;
        private float hiddenOffset = Float.NaN;

        public float getOffset() {
            return this.offset;
        }

        public void setOffset(float value) {
            float hidden = getHiddenOffset();
            // Clamps into [hidden, 0]; with hidden -200, -250 becomes -200 and 50 becomes 0.
            this.offset = Math.max(hidden, Math.min(0, value));
            setY(this.offset);
            // Progress runs 0 to 1; with hidden -200 and offset -100 it is 1 - 0.5 = 0.5. A zero
            // hidden offset means nothing to hide, so progress is 1 without dividing by zero.
            screen.setHudProgress(hidden == 0 ? 1 : 1 - this.offset / hidden);
            screen.invalidate();
        }

        /**
         * The offset the header rests at when hidden; unless the screen sets one, its content top
         * slid out of view.
         */
        public float getHiddenOffset() {
            return Float.isNaN(this.hiddenOffset) ? -contentTop : this.hiddenOffset;
        }

        public void setHiddenOffset(float value) {
            // An equal value is skipped so the header is not moved again.
            if (this.hiddenOffset == value) {
                return;
            }
            this.hiddenOffset = value;
            // A hidden header moves at once to the new hidden offset; a shown one keeps its place.
            if (this.mode == MODE_HIDDEN) {
                setOffset(value);
            }
        }

        public int getMode() {
            return this.mode;
        }

        public void setMode(int value) {
            // Snaps to the mode's resting offset, also ending any partial drag position.
            this.mode = value;
            setOffset(value == MODE_HIDDEN ? getHiddenOffset() : 0);
        }
    }

    private final EventListener onTouch = new EventListener() {
        @Override
        public void onEvent(Event e) {
            TouchInputEvent t = (TouchInputEvent) e;
            // The drag is measured from the offset at press time, so a swipe can start from either
            // rest position.
            if (t.isDown()) {
                downY = t.getY();
                downOffset = swipeController.getOffset();
                swiping = false;
            } else if (t.isMove() && !Float.isNaN(downY)) {
                float dy = t.getY() - downY;
                // Under this distance, 10 at scale 1, the motion counts as a tap and the header
                // stays put.
                if (!swiping && Math.abs(dy) > 10 * stage.getKeyHandler().scale) {
                    swiping = true;
                    swipeStartSignal.dispatch(null);
                }
                if (swiping) {
                    // Consuming the event keeps controls below from also reacting to the drag.
                    swipeController.setOffset(downOffset + dy);
                    t.consumed = true;
                }
            } else if (t.isUp() && !Float.isNaN(downY)) {
                // Clears the press first so later moves do nothing until a new press.
                downY = Float.NaN;
                if (swiping) {
                    swiping = false;
                    // It settles on the side it was dragged past the middle of.
                    swipeController.setMode(swipeController.getOffset() < swipeController.getHiddenOffset() / 2f ? MODE_HIDDEN : MODE_SHOWN);
                    swipeEndSignal.dispatch(null);
                    t.consumed = true;
                }
            }
        }
    };

    public HudHeader(HudScreenBase screen) {
        this.screen = screen;
        onMotion.add(onTouch);
    }

    public SwipeController getSwipeController() {
        return this.swipeController;
    }

    /**
     * The height the header can slide up by: the top of the HUD content.
     */
    public void setContentTop(int value) {
        if (this.contentTop == value) {
            return;
        }
        this.contentTop = value;
        // Only a hidden header must follow a new content top; a shown one rests at 0 regardless.
        if (this.swipeController.getMode() == MODE_HIDDEN) {
            this.swipeController.setOffset(this.swipeController.getHiddenOffset());
        }
    }

    public boolean isHudShown() {
        return this.swipeController.getMode() == MODE_SHOWN;
    }

    public boolean isExpanded() {
        // Can differ from isHudShown while a drag is in progress, since the mode changes only on
        // release.
        return this.swipeController.getOffset() == 0;
    }

    public boolean isOpen() {
        return isHudShown();
    }

    public void open() {
        this.swipeController.setMode(MODE_SHOWN);
    }

    @Override
    protected void doDispose() {
        onMotion.removeListener(onTouch);
        super.doDispose();
    }
}
