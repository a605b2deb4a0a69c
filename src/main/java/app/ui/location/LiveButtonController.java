/*
 * Owns the LIVE button, which is shown only while the location's moment is not live and no rewind
 * is pending. It listens to moment changes to recompute that state, to locale changes to
 * retranslate the label, and to the button's action. Visibility changes slide the button
 * horizontally to the active or inactive offset, and dispose removes the three subscriptions.
 */
package app.ui.location;

import lib.core.animation.PropertyAnimator;
import app.locale.RsLocale;
import lib.ui.control.Button;

public class LiveButtonController {
    Button liveButton;
    /**
     * Last computed visibility; it starts false, matching the hidden button made by
     * createLiveButton.
     */
    boolean liveVisible;
    private PropertyAnimator animator;
    private ButtonVisibilityListener visibilityListener;
    private LiveButtonThreadListener liveClickListener;
    private MomentRefreshListener refreshListener;
    private int activeOffset;
    private int inactiveOffset;
    /**
     * NaN lets the first animateX call always proceed, since NaN compares unequal to every value.
     */
    private float currentX;
    private boolean interactive;
    HudScreenBase app;

    public LiveButtonController(HudScreenBase hud) {
        this.visibilityListener = new ButtonVisibilityListener(this);
        this.liveClickListener = new LiveButtonThreadListener(this);
        this.refreshListener = new MomentRefreshListener(this);
        this.activeOffset = 0;
        this.inactiveOffset = 0;
        this.currentX = Float.NaN;
        this.interactive = true;
        this.app = hud;
        // Subscriptions are made at construction, before any button exists; updateVisibility
        // covers that case by only invalidating the hud.
        hud.getApp().getLocationHolder().getMomentModel().moment.onChange.add(this.visibilityListener);
        RsLocale.localeNotifier.add(this.liveClickListener);
    }

    final void refreshLiveLabel() {
        this.getButton().getLabel().setText(RsLocale.translate("LIVE"));
        this.getButton().invalidate();
    }

    /**
     * The button starts hidden and takes the current interactive flag; it becomes visible only
     * through the animation listener when a slide starts.
     */
    public Button createLiveButton() {
        float scale = this.app.stage.getKeyHandler().scale;
        this.liveButton = new Button();
        this.liveButton.setVisible(false);
        this.liveButton.name = "yo-live-button";
        this.liveButton.emphasized = true;
        this.liveButton.init();
        this.liveButton.setHudReadConflict(this.app.getHudReadConflict());
        this.liveButton.onAction.add(this.refreshListener);
        this.liveButton.setInteractive(this.interactive);
        this.liveButton.getLabel().setText(RsLocale.translate("LIVE"));
        return this.liveButton;
    }

    public void dispose() {
        if (this.liveButton != null) {
            this.liveButton.onAction.remove(this.refreshListener);
        }

        this.app.getApp().getLocationHolder().getMomentModel().moment.onChange.remove(this.visibilityListener);
        RsLocale.localeNotifier.remove(this.liveClickListener);
    }

    public Button getButton() {
        return this.liveButton;
    }

    /**
     * Without a button, the hud is only invalidated. Otherwise only a change in the computed value
     * invalidates the hud, toggles focusability and slides the button. Example: the moment leaves
     * live with no rewind pending, so liveVisible turns true and the button slides to
     * activeOffset, but only if it has a parent; hiding slides it to inactiveOffset in every case.
     */
    public void updateVisibility() {
        if (this.liveButton == null) {
            this.app.invalidate();
        } else {
            boolean isLiveVisible = !this.app.getApp().getLocationHolder().getMomentModel().moment.isLive() && !this.app.getApp().getRenderHolder().isRewindPending();
            if (this.liveVisible != isLiveVisible) {
                this.liveVisible = isLiveVisible;
                this.app.invalidate();
                if (this.liveVisible) {
                    this.liveButton.setFocusable(true);
                    if (this.liveButton.parent != null) {
                        this.animateX(this.activeOffset);
                    }
                } else {
                    this.liveButton.setFocusable(false);
                    this.animateX(this.inactiveOffset);
                }

            }
        }
    }

    /**
     * A new offset moves the button only if it applies to the current state; otherwise it takes
     * effect at the next visibility change.
     */
    public void setActiveOffset(int offset) {
        if (this.activeOffset != offset) {
            this.activeOffset = offset;
            if (this.liveVisible) {
                this.animateX(offset);
            }

        }
    }

    public void setInactiveOffset(int offset) {
        if (this.inactiveOffset != offset) {
            this.inactiveOffset = offset;
            if (!this.liveVisible) {
                this.animateX(offset);
            }

        }
    }

    /**
     * Calls with the current target are ignored. The animator is created once for the button's x
     * property with a 500 ms duration; after that, a running slide is cancelled and restarted
     * toward the new target.
     */
    private void animateX(float x) {
        if (this.currentX != x) {
            this.currentX = x;
            PropertyAnimator a = this.animator;
            if (a == null) {
                // the first call only places the button; later calls animate it
                a = PropertyAnimator.ofFloat(this.liveButton, "x");
                a.setDuration(500L);
                this.animator = a;
                // This branch starts no animation, so the animation listener does not run and the
                // button's visibility is left unchanged.
                this.liveButton.setX(x);
                a.addListener(new LiveButtonAnimationListener(this));
            } else {
                a.setFloatValues(new float[]{x});
                if (a.isRunning()) {
                    a.cancel();
                }

                a.start();
            }
        }
    }
}
