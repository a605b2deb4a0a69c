/*
 * Watches the location's moment and keeps a visible flag equal to "not today". Each change of that
 * flag invalidates the screen and, once the button exists, slides the button to the active or
 * inactive offset. getButton creates the button lazily, and pressing it sets the moment live and
 * applies it. dispose detaches from the moment and cancels any running slide.
 */
package app.ui.location;

import app.locale.RsLocale;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import lib.core.animation.PropertyAnimator;
import lib.ui.control.Button;
import rs.lib.time.Moment;

/**
 * A "Today" button that slides in from the side while the location's moment is on another day,
 * and brings the moment back to now when pressed.
 */
public class HudDayPanel {

    private final HudScreenBase screen;
    private Button button;
    private boolean visible;
    private int activeOffset;
    private int inactiveOffset;
    private PropertyAnimator animator;

    private final EventListener momentListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            update();
        }
    };

    private final EventListener actionListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Moment moment = getMoment();
            moment.setLive();
            moment.apply();
        }
    };

    public HudDayPanel(HudScreenBase screen) {
        this.screen = screen;
        getMoment().onChange.add(this.momentListener);
        // The initial state is read here, so update reacts only to later changes of day.
        this.visible = !getMoment().isToday();
    }

    private Moment getMoment() {
        return this.screen.getLocationHolder().getMomentModel().moment;
    }

    public Button getButton() {
        if (this.button == null) {
            this.button = new Button();
            this.button.init();
            this.button.setText(RsLocale.translate("Today"));
            this.button.onAction.add(this.actionListener);
        }
        return this.button;
    }

    public boolean isButtonVisible() {
        return this.visible;
    }

    private void update() {
        boolean v = !getMoment().isToday();
        if (v == this.visible) {
            return;
        }
        this.visible = v;
        this.screen.invalidate();
        if (this.button != null) {
            // Without a button there is nothing to move yet.
            slideTo(v ? this.activeOffset : this.inactiveOffset);
        }
    }

    public void setActiveOffset(int offset) {
        this.activeOffset = offset;
        // Only the offset for the current state moves the button; the other offset is stored for
        // the next change.
        if (this.visible) {
            slideTo(offset);
        }
    }

    public void setInactiveOffset(int offset) {
        this.inactiveOffset = offset;
        if (!this.visible) {
            slideTo(offset);
        }
    }

    private void slideTo(float x) {
        // The first call places the button at x at once and creates the animator without
        // animating; later calls animate to the target over 500 ms.
        if (this.animator == null) {
            getButton().setX(x);
            this.animator = PropertyAnimator.ofFloat(getButton(), "x");
            this.animator.setDuration(500L);
            return;
        }
        this.animator.setFloatValues(new float[]{x});
        this.animator.start();
    }

    public void dispose() {
        getMoment().onChange.remove(this.momentListener);
        if (this.animator != null) {
            this.animator.cancel();
        }
    }
}
