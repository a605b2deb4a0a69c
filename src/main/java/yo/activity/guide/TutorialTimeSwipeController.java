/*
 * Drives the time-swipe tutorial as a small state machine. start() places a finger sprite, a swipe
 * arrow and a hint label on the HUD and hooks listeners onto the location holder, the moment, the
 * locale notifier and the HUD layout. The swipe listeners move the state from SWIPE to SECOND and
 * then to LIVE, where the finger points at the live button. finish() shows a closing message and
 * arms a delayed timer tick that calls stop(); stop() undoes what start() added and dispatches
 * finishedEvent. Positioning goes through updateLayout(), and frame-by-frame motion through tick()
 * and animateFinger().
 */
package yo.activity.guide;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.Point2;
import app.display.Stage;
import app.display.TexturedQuad;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import app.runtime.ui.control.ControlSkin;
import app.runtime.ui.control.HintLabel;
import app.ui.location.HudHeader;
import app.ui.control.UiManager;
import engine.gl.sprite.tree.SpriteTree;
import app.MainAppController;
import app.debug.DebugScreenHolder;
import app.main.model.LocationHolder;
import app.ui.location.HudScreenBase;
import yo.lib.yogl.ui.timeBar.TimeBar;

public class TutorialTimeSwipeController {
    /**
     * Left at its default of 0; the switch in updateLayout uses the literal values 1, 2 and 3 for
     * SWIPE, SECOND and LIVE.
     */
    static private int STATE_IDLE;
    static private int STATE_SWIPE = 1;
    static int STATE_SECOND = 2;
    static int STATE_LIVE = 3;
    static private int STATE_DONE = 4;
    /**
     * Only used to log a repeated start() call.
     */
    private boolean started;
    /**
     * Moment local time captured by TimeCaptureListener; it stays 0 until the first capture, and
     * while it is 0 TimeSwipeTickListener ignores events.
     */
    long lastMomentTime;
    TexturedQuad fingerSprite;
    /**
     * Created in start() and cleared by removeSwipeArrow(); it exists only in the SWIPE and SECOND
     * states.
     */
    private TexturedQuad arrowSprite;
    private HintLabel hintLabel;
    /**
     * Base sprite scale from GuideMetrics, multiplied by the stage density wherever it is applied.
     */
    private float scale;
    /**
     * Null before start() and after stop(); stop() uses this to recognise that nothing is running.
     */
    private rs.lib.util.Timer animationTimer;
    /**
     * Wall-clock start of the finger loop; animateFinger measures its 4000 ms cycle from here.
     */
    private long swipeStartTime;
    MainAppController appController;
    private EventListener momentListener = new MomentListener(this);
    private EventListener settingsListener = new GuideRestartListener(this);
    private EventListener captureTimeListener = new TimeCaptureListener(this);
    private EventListener tickListener = new TimeSwipeTickListener(this);
    private EventListener layoutListener = new LayoutUpdateListener(this);
    private EventListener frameListener = new AnimationTickListener(this);
    private EventListener stopListener = new GuideStopListener(this);
    /**
     * Dispatched with null by stop(), once per started run.
     */
    public Signal finishedEvent = new Signal();
    /**
     * When true, the finger and arrow keep fixed poses and the animation timer is not started.
     */
    public boolean reduceMotion = false;
    int state;
    /**
     * Number of swipes of two hours or more, counted by TimeSwipeTickListener.
     */
    int swipeCount;
    /**
     * Becomes true only in finish() and stays true after stop().
     */
    private boolean finished;

    public TutorialTimeSwipeController(MainAppController appController) {
        this.state = STATE_IDLE;
        this.swipeCount = 0;
        this.finished = false;
        this.appController = appController;
    }

    /**
     * Ends the tutorial: hides the root control's default skin, removes the finger, marks the run
     * finished, shows the closing message and fades the hint out. The animation timer is re-armed
     * with a 2000 delay, so its next tick sees STATE_DONE and calls stop().
     */
    final void finish() {
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        ControlSkin hintSkin = (ControlSkin)hud.getUi().getRootControl().getDefaultSkin();
        hintSkin.hide();
        if (this.fingerSprite != null) {
            this.fingerSprite.parent.removeChild(this.fingerSprite);
            this.fingerSprite = null;
        }
        this.finished = true;
        this.state = STATE_DONE;
        hud.showMessage(RsLocale.translate("Watch weather with pleasure"));
        this.hintLabel.setTargetAlpha(0);
        this.hintLabel.setAlphaAnimationDuration(1000);
        // With state DONE, updateLayout leaves the hint in place and touches neither the arrow nor
        // the finger.
        this.updateLayout();
        this.animationTimer.stop();
        this.animationTimer.setDelay(2000);
        this.animationTimer.start();
    }

    /**
     * Switches to the live-button step: stops the frame timer so the finger stops moving, turns on
     * the HUD's live step, stands the finger upright at its base scale, shows the skin, then
     * refreshes the text and positions.
     */
    final void showLiveStep() {
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        Stage stage = holder.getContainer();
        float density = stage.getKeyHandler().scale;
        this.animationTimer.stop();
        hud.setLiveStep(true);
        this.state = STATE_LIVE;
        // Undoes the PI/6 tilt set in start().
        this.fingerSprite.setRotation(0);
        this.fingerSprite.setScaleX(this.scale * density);
        this.fingerSprite.setScaleY(this.scale * density);
        ControlSkin hintSkin = (ControlSkin)hud.getUi().getRootControl().getDefaultSkin();
        hintSkin.show();
        this.updateHint();
        this.updateLayout();
    }

    /**
     * Unsubscribes the capture and tick listeners, so no more swipes are counted, then removes the
     * arrow; it must run only while the arrow still exists.
     */
    final void removeSwipeArrow() {
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        LocationHolder locationHolder = hud.getLocationHolder();
        locationHolder.changeSignal.removeListener(this.captureTimeListener);
        locationHolder.selectSignal.removeListener(this.tickListener);
        this.arrowSprite.parent.removeChild(this.arrowSprite);
        this.arrowSprite = null;
    }

    /**
     * Sets the state to IDLE and tears the run down. The rest runs once per start(): a second call
     * finds animationTimer null and returns, so finishedEvent is not dispatched twice.
     */
    final void stop() {
        int lastState = this.state;
        this.state = STATE_IDLE;
        if (this.animationTimer == null) return;
        this.animationTimer.stop();
        this.animationTimer.dispatcher.removeListener(this.frameListener);
        this.animationTimer = null;
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        hud.getOnAfterLayout().removeListener(this.layoutListener);
        // The arrow is removed only for SWIPE and SECOND; on the path to LIVE it was already taken
        // off before showLiveStep.
        if (lastState == STATE_SWIPE || lastState == STATE_SECOND) {
            this.removeSwipeArrow();
        }
        if (this.fingerSprite != null) {
            this.fingerSprite.parent.removeChild(this.fingerSprite);
            this.fingerSprite = null;
        }
        if (this.hintLabel != null) {
            this.hintLabel.parent.removeChild(this.hintLabel);
            this.hintLabel = null;
        }
        this.appController.getLocationHolder().getMomentModel().moment.onChange.removeListener(this.momentListener);
        RsLocale.localeNotifier.removeListener(this.settingsListener);
        this.finishedEvent.dispatch(null);
    }

    /**
     * Places the hint, and in the matching states the finger and arrow, from the current stage
     * size and state; it needs a started run because it uses hintLabel. The hint's maximum width
     * is the smaller of the stage width minus 10 times density and 300 times density: a 1080 stage
     * at density 3 gives min(1050, 900) = 900.
     */
    final void updateLayout() {
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        Stage stage = holder.getContainer();
        float density = stage.getKeyHandler().scale;
        int width = stage.getWidth();
        boolean isPortrait = stage.getWidth() < stage.getHeight();
        int fingerY;
        int x;
        // In LIVE the finger aims at the root control's lower edge, 35 times density from its
        // left, converted through global coordinates into the finger's parent space and moved 5
        // times density lower; with no control it is hidden.
        if (this.state == STATE_LIVE) {
            HintLabel liveButton = hud.getUi().getRootControl();
            float verticalBias = 5 * density;
            this.fingerSprite.setVisible(liveButton != null);
            if (this.fingerSprite.isVisible()) {
                liveButton.validate();
                Point2 buttonPosition = new Point2(liveButton.getX() + 35 * density, liveButton.getY() + liveButton.getHeight());
                DisplayUtil.localToGlobal(liveButton.parent, buttonPosition, buttonPosition);
                Point2 fingerPosition = DisplayUtil.globalToLocal(this.fingerSprite.parent, buttonPosition);
                this.fingerSprite.setX(fingerPosition.x);
                this.fingerSprite.setY(fingerPosition.y + verticalBias);
            }
        }
        // The label is applied again after invalidate, so the size read below follows the new
        // maximum width.
        this.hintLabel.apply();
        this.hintLabel.getTextField().setMaxWidth(Math.min(stage.getWidth() - 10 * density, 300 * density));
        this.hintLabel.invalidate();
        this.hintLabel.apply();
        switch (this.state) {
            case 1:
            case 2: {
                // Swipe states center the hint horizontally: a 1080 wide stage and a 400 wide hint
                // give x = 340.
                x = (int) (stage.getWidth() / 2 - this.hintLabel.getWidth() / 2.0f);
                HudHeader control = hud.getHeader();
                float swipeOffset = hud.getHeader().getSwipeController().getOffset();
                // Vertically the hint sits under the header, or under the time bar on a landscape
                // tablet, moved by the header's swipe offset plus 5 times density; reduceMotion
                // takes that 5 times density back off.
                int buttonY = (int) control.getHeight();
                if (DeviceConfig.isTablet && !isPortrait) {
                    TimeBar timeBar = hud.getBottomBar().getTimeBar();
                    buttonY = (int) (timeBar.getY() + timeBar.getHeight()) + (int) (25 * density);
                }
                fingerY = (int) ((int) (buttonY + swipeOffset) + 5 * density);
                if (this.reduceMotion) fingerY = (int) (fingerY - 5 * density);
                break;
            } case 3: {
                // In LIVE the hint goes below the finger in portrait and level with it to its
                // right in landscape; x starts from the finger's left edge, its x minus the scaled
                // pivot.
                x = (int)(this.fingerSprite.getX() - this.fingerSprite.getPivotX() * this.fingerSprite.getScaleX());
                fingerY = (int)(this.fingerSprite.getY() + this.fingerSprite.getHeight() + 5 * density);
                if (isPortrait) break;
                x = (int)(this.fingerSprite.getX() - this.fingerSprite.getPivotX() * this.fingerSprite.getScaleX() + this.fingerSprite.getWidth());
                fingerY = (int)this.fingerSprite.getY();
                break;
            } default: {
                x = 0;
                fingerY = 0;
            }
        }
        if (this.state != STATE_DONE) {
            this.hintLabel.setX(x);
            this.hintLabel.setY(fingerY);
        }
        // fingerY now becomes the arrow's y, one hint height plus 5 times density below the hint's
        // top.
        fingerY += this.hintLabel.getHeight() + 5 * density;
        if (this.state == STATE_SWIPE || this.state == STATE_SECOND) {
            this.arrowSprite.setY(fingerY);
            this.arrowSprite.setX(width / 2.0f);
            // Ticking here moves the finger to the arrow's new place at once, which also covers
            // reduceMotion, where the timer never runs.
            this.tick();
        }
    }

    /**
     * Timer and layout step: in DONE it ends the run through stop(), in SWIPE and SECOND it
     * animates the finger, and otherwise it does nothing.
     */
    final void tick() {
        if (this.state == STATE_DONE) {
            this.animationTimer.stop();
            this.stop();
            return;
        }
        if (this.state != STATE_SWIPE && this.state != STATE_SECOND) {
            return;
        }
        this.animateFinger();
    }

    /**
     * Derives the arrow's pulsing alpha from wall-clock time and the finger's place from a 4000 ms
     * loop measured from swipeStartTime.
     */
    private void animateFinger() {
        Stage stage = appController.getStageHolder().getContainer();
        UiManager uiManager = stage.getKeyHandler();
        int width = stage.getWidth();
        float density = uiManager.scale;
        long timestamp = System.currentTimeMillis() % 1000;
        // Alpha is 0.5 + |t/1000 - 0.5| within each 1000 ms: t = 0 gives 1.0, t = 250 gives 0.75
        // and t = 500 gives 0.5, so the arrow dims and brightens once a second.
        float alpha = 0.5f + Math.abs((float)timestamp/1000-.5f)*2*.5f;
        if (reduceMotion) alpha = 1f;
        this.arrowSprite.setAlpha(alpha);
        long deltaTime = System.currentTimeMillis() - this.swipeStartTime;
        if (this.fingerSprite.isVisible()) {
            // Phases of p: below 0.05 the finger is pressed at scale 1.3, up to 0.10 it shrinks to
            // 1.0, up to 0.70 it slides from fingerX0 to fingerX1, up to 0.75 it grows back to 1.3
            // and then holds at fingerX1. At deltaTime 1600, p = 0.4 and the finger is halfway
            // between the two ends.
            float p = Math.abs((float)(deltaTime%4000)/4000);
            // The fixed 0.7 parks the finger at about fingerX1 with a scale near 1.0.
            if (this.reduceMotion) p = 0.7f;
            // Both ends lie 20 times density right of the arrow's edges, and the finger rides at
            // the arrow's y plus half its height.
            float fingerX0 = this.arrowSprite.getX() - this.arrowSprite.getWidth()/2.0f + 20 * density;
            float fingerX1 = this.arrowSprite.getX() + this.arrowSprite.getWidth()/2.0f + 20 * density;
            float fingerX = fingerX0;
            float fingerScale = 1.0f;
            float fingerY = this.arrowSprite.getY() + this.arrowSprite.getHeight()/2.0f;
            if (p < 0.05) {
                fingerScale = 1.3f;
            } else if (p < 0.10) {
                p -= 0.05f;
                fingerScale = 1.3f - (p / 0.05f) * 0.3f;
            } else if (p < 0.70) {
                p -= 0.10f;
                fingerX = fingerX0 + (fingerX1 - fingerX0) * (p / 0.60f);
            } else if (p < 0.75) {
                p -= 0.70f;
                fingerScale = 1.0f + (p / 0.05f) * 0.3f;
                fingerX = fingerX1;
            } else {
                fingerX = fingerX1;
                fingerScale = 1.3f ;
            }
            // Right-to-left layouts mirror the finger across the stage width, matching the arrow
            // flipped in start().
            if (RsLocale.ourRightToLeft) fingerX = width - fingerX;
            this.fingerSprite.setX(fingerX);
            this.fingerSprite.setY(fingerY);
            this.fingerSprite.setScaleX(this.scale * fingerScale * density);
            this.fingerSprite.setScaleY(this.scale * fingerScale * density);
        }
    }

    final void updateHint() {
        // IDLE and DONE both get the closing message.
        String text = this.state == STATE_SWIPE ? RsLocale.translate("Swipe the screen to see weather changes over time") : (
                this.state == STATE_SECOND ? RsLocale.translate("And one more time") : (
                        this.state == STATE_LIVE ? RsLocale.translate("Press the 'LIVE' button to return to current time") : RsLocale.translate("Watch weather with pleasure")));
        this.hintLabel.setText(text);
    }

    /**
     * Public way to end the tutorial, identical to stop().
     */
    public void cancel() {
        this.stop();
    }

    public MainAppController getHost() {
        return this.appController;
    }

    /**
     * Shows the running tutorial again with the current texts (after a language change).
     */
    final void restart() {
        // Nothing to refresh when idle or after stop() has cleared the label.
        if (this.state == STATE_IDLE || this.hintLabel == null) return;
        this.updateHint();
        this.updateLayout();
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Starts a run only from IDLE; otherwise it logs an error and returns. It creates the finger,
     * arrow and hint on the HUD, subscribes the layout, capture, tick, moment and locale
     * listeners, enters SWIPE with swipeCount 0, lays everything out and starts the frame timer.
     */
    public void start() {
        if (this.started) AppLog.debug("TutorialTimeSwipeController start() for the second time");
        this.started = true;
        if (this.state != STATE_IDLE) {
            AppLog.error("TutorialTimeSwipeController is running");
            return;
        }
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase hud = holder.debugView;
        Stage stage = holder.getContainer();
        UiManager uiManager = stage.getKeyHandler();
        float density = uiManager.scale;
        this.scale = GuideMetrics.getFingerScale();
        SpriteTree manager = this.appController.tutorialTask.getLibrary();
        this.fingerSprite = (TexturedQuad) manager.createSymbolInstance("finger");
        this.fingerSprite.setPivotX(72);
        this.fingerSprite.setPivotY(7);
        this.fingerSprite.setRotation((float)Math.PI/6);
        this.fingerSprite.setScaleX(this.scale * density);
        this.fingerSprite.setScaleY(this.scale * density);
        hud.addChild(this.fingerSprite);
        this.arrowSprite = (TexturedQuad) manager.createSymbolInstance("swipe_arrow");
        this.arrowSprite.setPivotX(this.arrowSprite.getWidth()/2.0f);
        this.arrowSprite.setScaleX(this.scale * density);
        // In right-to-left locales the arrow is mirrored with a negative x scale.
        if (RsLocale.ourRightToLeft) this.arrowSprite.setScaleX(-this.scale * density);
        this.arrowSprite.setScaleY(this.scale * density);
        hud.addChild(this.arrowSprite);
        HintLabel hintLabel = new HintLabel();
        hintLabel.addTweenProperty("alpha");
        hintLabel.addColorProperty("color");
        hintLabel.setEnabled(false);
        hintLabel.textStyle = uiManager.rootControl.getBodyLayout();
        hintLabel.setHudReadConflict(hud.getHudReadConflict());
        this.hintLabel = hintLabel;
        hud.addChild(hintLabel);
        hud.getOnAfterLayout().add(this.layoutListener);
        this.state = STATE_SWIPE;
        this.swipeCount = 0;
        this.updateHint();
        // Starting at alpha 0 with target 1 fades the hint in.
        this.hintLabel.setAlpha(0.0f);
        this.hintLabel.setTargetAlpha(1.0f);
        LocationHolder locationHolder = holder.debugView.getLocationHolder();
        locationHolder.changeSignal.add(this.captureTimeListener);
        locationHolder.selectSignal.add(this.tickListener);
        this.appController.getLocationHolder().getMomentModel().moment.onChange.add(this.momentListener);
        RsLocale.localeNotifier.add(this.settingsListener);
        // This layout pass already calls tick(), which in SWIPE needs only the sprites, so the
        // timer not yet existing does no harm.
        this.updateLayout();
        this.swipeStartTime = System.currentTimeMillis();
        this.animationTimer = new rs.lib.util.Timer(16L);
        this.animationTimer.dispatcher.add(this.frameListener);
        // One immediate tick draws the first frame; under reduceMotion the timer is never started,
        // so the fixed pose comes only from this tick and from layout-driven ticks.
        this.tick();
        if (!this.reduceMotion) this.animationTimer.start();
    }
}
