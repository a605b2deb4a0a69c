/*
 * Runs the HUD swipe tutorial. start collects the header, compass parts and time bar, adds a
 * finger symbol and a hint to the screen, picks the first state from whether the HUD is shown, and
 * starts a 16 ms timer. Timer ticks animate the finger or pulse the folder alpha, and swipe-end
 * events switch the state. The tutorial finishes once the user has both hidden and shown the HUD,
 * in either order. release removes every listener and overlay object and is safe to call
 * repeatedly.
 */
package yo.activity.guide;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.DisplayContainer;
import app.display.Point2;
import app.display.Stage;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import app.ui.control.Control;
import app.runtime.ui.control.HintControl;
import app.ui.control.UiManager;
import app.MainAppController;
import app.debug.DebugScreenHolder;
import main.app.phone.HudCompass;
import app.ui.location.HudHeader;
import app.ui.location.HudScreenBase;
import rs.lib.util.Timer;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.Inspector;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.timeBar.TimeBar;

public class TutorialHudSwipeController {
    HudHeader hud;
    private Inspector inspector;
    private TemperatureIndicator temperatureIndicator;
    private TimeBar timeBar;
    InspectorFolder folder;
    DisplayContainer finger;
    HintControl hint;
    /**
     * Finger scale from GuideMetrics, always multiplied by the current UI scale when the finger is
     * sized; update's local scale shadows it.
     */
    float scale;
    MainAppController appController;
    private Timer ticker;
    /**
     * fingerX and fingerBaseY give the finger's rest point in its parent's coordinates, and
     * fingerTargetY is where its upward travel ends.
     */
    private float fingerX;
    private float fingerBaseY;
    private float fingerTargetY;
    /**
     * Phase origin of the 2000 ms finger cycle; reset when the target x changes or the finger's
     * visibility flips.
     */
    private long lastMoveTime;
    private boolean started;
    /**
     * STATE_NONE holds only before start. HUD_SHOWN demonstrates an upward drag, and
     * TAP_TEMPERATURE points at the temperature indicator.
     */
    private static int STATE_NONE = 0;
    static int STATE_HUD_SHOWN = 1;
    static int STATE_TAP_TEMPERATURE = 2;
    int state;
    /**
     * Keeps the state chosen by start; transitions change only state, so the end listener detects
     * completion by comparing the two.
     */
    int previousState;
    private boolean finished;
    private Interpolator interpolator;
    private EventListener layoutListener;
    private EventListener actionListener;
    private EventListener tickListener;
    private EventListener swipeStartListener;
    private EventListener swipeEndListener;

    public TutorialHudSwipeController(MainAppController appController) {
        this.layoutListener = new TimeSwipeTutorialTask(this);
        this.swipeStartListener = new SwipeStartListener(this);
        this.swipeEndListener = new TutorialHudSwipeEndListener(this);
        this.actionListener = new HudFingerRemoveListener(this);
        this.tickListener = new HudAlphaPulseListener(this);
        this.finished = false;
        this.previousState = STATE_NONE;
        this.state = STATE_NONE;
        this.previousState = this.state;
        // Gives the upward finger travel an accelerating motion.
        this.interpolator = new AccelerateInterpolator();
        this.finished = false;
        this.appController = appController;
    }

    /**
     * Logs the completion event, then tears down through release.
     */
    final void onSwipeDone() {
        App.getInstance().analytics.logEvent("tut_hud_swipe_done", null);
        release();
    }

    /**
     * finished is set first, so update returns early even if start never ran. A null ticker means
     * not started or already released, which makes repeated calls harmless.
     */
    private void release() {
        this.finished = true;
        if (this.ticker == null) {
            return;
        }
        this.ticker.stop();
        this.ticker.dispatcher.removeListener(this.tickListener);
        this.ticker = null;
        this.hud.swipeStartSignal.removeListener(this.swipeStartListener);
        this.hud.swipeEndSignal.removeListener(this.swipeEndListener);
        this.hud = null;
        // The tick pulse may have left the folder partly transparent, so full alpha is restored.
        this.folder.setAlpha(1.0f);
        this.folder.onAction.removeListener(this.actionListener);
        this.appController.getStageHolder().debugView.getOnAfterLayout().removeListener(this.layoutListener);

        // Both may already be null; HudFingerRemoveListener can drop the hint earlier.
        if (finger != null) {
            finger.parent.removeChild(finger);
            finger = null;
        }

        if (hint != null) {
            hint.parent.removeChild(hint);
            hint = null;
        }
    }

    /**
     * Repositions finger and hint for the current state; does nothing once finished.
     */
    final void update() {
        if (this.finished) {
            return;
        }
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase screen = holder.debugView;
        Stage stage = holder.getContainer();
        float scale = stage.getKeyHandler().scale;
        boolean isPortrait = stage.getWidth() < stage.getHeight();
        if (this.state == STATE_HUD_SHOWN) {
            Point2 point = new Point2();

            // The finger targets the centre of the inspector when the folder is open, else the
            // time bar when it is visible, else the temperature indicator. The centre is mapped to
            // global and then into the finger parent's space.
            if(this.folder.isOpen()) {
                point.x = this.inspector.getX() + this.inspector.getWidth() / 2;
                point.y = this.inspector.getY() + this.inspector.getHeight() / 2;
                DisplayUtil.localToGlobal(this.inspector.parent, point, point);
            }
            else if(this.timeBar.isVisible()) {
                point.x = this.timeBar.getX() + this.timeBar.getWidth() / 2;
                point.y = this.timeBar.getY() + this.timeBar.getHeight() / 2;
                DisplayUtil.localToGlobal(this.timeBar.parent, point, point);
            }
            else {
                point.x = this.temperatureIndicator.getX() + this.temperatureIndicator.getWidth() / 2;
                point.y = this.temperatureIndicator.getY() + this.temperatureIndicator.getHeight() / 2;
                DisplayUtil.localToGlobal(this.temperatureIndicator.parent, point, point);
            }

            DisplayUtil.globalToLocal(this.finger.parent, point, point);
            // Only a change in x restarts the cycle, so repeated layouts at the same spot keep the
            // animation phase.
            if (this.fingerX != point.x) {
                this.fingerX = point.x;
                this.lastMoveTime = System.currentTimeMillis();
            }

            this.fingerBaseY = point.y;
            // A negative y above the parent's origin; for example, a 40-unit-tall finger travels
            // to y = -80.
            this.fingerTargetY = -2 * DisplayUtil.getHeightOf(this.finger);
            animateFinger();
        }
        else if(state == STATE_TAP_TEMPERATURE) {
            this.temperatureIndicator.validate();
            Point2 pos = new Point2(this.temperatureIndicator.getX() + this.temperatureIndicator.getWidth() / 2, this.temperatureIndicator.getY() + this.temperatureIndicator.getHeight() + 2 * scale);
            DisplayUtil.localToGlobal(this.temperatureIndicator.parent, pos, pos);
            DisplayUtil.globalToLocal(this.finger.parent, pos, pos);
            this.finger.setX(pos.x);
            this.finger.setY(pos.y);
        }

        // The hint is applied, capped to min(stage width - 10*scale, 300*scale), then invalidated
        // and applied again so its width is final before centring. For example, width 1080 and
        // scale 3 give min(1050, 900) = 900.
        if (this.hint != null) {
            this.hint.apply();
            this.hint.getTextField().setMaxWidth(Math.min(stage.getWidth() - 10 * scale, 300 * scale));
            this.hint.invalidate();
            this.hint.apply();
            int x = (int)(stage.getWidth() / 2 - this.hint.getWidth() / 2);
            Control control = screen.getHeader();
            // The base is the header's swipe offset plus its height. On tablets in landscape it is
            // instead the time bar's bottom plus 25*scale.
            int hudY = (int)(this.hud.getSwipeController().getOffset() + control.getHeight());
            if (DeviceConfig.isTablet && !isPortrait) {
                TimeBar timeBar = screen.getBottomBar().getTimeBar();
                hudY = (int)(timeBar.getY() + timeBar.getHeight() + 25 * scale);
            }
            // The hint sits 25*scale below the base in the HUD-shown state and 50*scale below in
            // the tap state.
            int y = this.state == STATE_HUD_SHOWN ? (int)(hudY + 25 * scale) : (int)(hudY + 50 * scale);
            this.hint.setX(x);
            this.hint.setY(y);
        }
    }

    /**
     * Uses finger, so it must run between start and release; it does nothing while the finger is
     * hidden.
     */
    final void animateFinger() {
        float scale =  this.appController.getStageHolder().getContainer().getKeyHandler().scale;
        long dt = System.currentTimeMillis() - this.lastMoveTime;
        if (finger.isVisible()) {
            float total = 2000;

            // r is the position in a 2000 ms cycle counted from lastMoveTime. For example, dt =
            // 2600 gives r = 0.3.
            float r = Math.abs((dt % total) / total);
            float localScale = 1;
            float localX = this.fingerX;
            float localY = this.fingerBaseY;
            if (r < 0.2) {
                // held at the peak scale
                localScale = 1.3f;
            } else if (r < 0.4) {
                // scaling back from 1.3 to 1.0
                localScale = 1.3f - (r - 0.2f) * 0.3f / 0.2f;
            } else {
                // Over r from 0.4 to 1 the finger moves from its base to the target, accelerating
                // as t goes from 0 to 1.
                float t = (r - 0.4f) / 0.6f;
                localY = fingerBaseY + interpolator.getInterpolation(t) * (this.fingerTargetY - this.fingerBaseY);
            }
            finger.setX(localX);
            finger.setY(localY);
            finger.setScaleX(this.scale * localScale * scale);
            finger.setScaleY(this.scale * localScale * scale);
            float alpha = 1;
            if (r > 0.4 && r < 1) {
                alpha = (r - 0.4f) / 0.6f;
            }
            // The header offset is 75*(|alpha-0.5|-0.5)*scale. It is 0 at the cycle's ends and
            // bottoms out at -37.5*scale at r = 0.7 (alpha 0.5), so the header is pulled partway
            // and released.
            this.hud.getSwipeController().setOffset(75 * (Math.abs(alpha - 0.5f) - 0.5f) * scale);
        }
    }

    /**
     * Chooses the hint text by state; hint must be non-null when this is called.
     */
    final void updateHint() {

        String text = this.state == this.STATE_HUD_SHOWN ? RsLocale.translate("To hide weather information, drag it upwards") : RsLocale.translate("Tap the temperature to reveal weather information");
        hint.setText(text);
    }

    /**
     * The finger shows only while the header is not expanded. No change returns early; a flip
     * resets the cycle phase and starts or stops the timer. A null finger means start has not run
     * or release already did.
     */
    final void updateVisibility() {
        if (finger == null) {
            return;
        }

        boolean value = !hud.isExpanded();
        if (finger.isVisible() == value) {
            return;
        }

        lastMoveTime = System.currentTimeMillis();
        finger.setVisible(value);
        ticker.setRunning(value);
        // Stopping the timer would freeze the pulse mid-way, so the folder alpha is restored when
        // the finger hides in the tap state.
        if(state == STATE_TAP_TEMPERATURE && !value) {
            folder.setAlpha(1);
        }
    }

    public void stop() {
        release();
    }

    /**
     * A second call only logs a warning and runs the setup again.
     */
    public void start() {
        if (this.started) {
            AppLog.warn("TutorialHudSwipeController.start() for the second time");
        }

        this.started = true;
        App.getInstance().analytics.logEvent("tut_hud_swipe_start", null);
        DebugScreenHolder holder = this.appController.getStageHolder();
        HudScreenBase screen = holder.debugView;
        UiManager uiManager = holder.getContainer().getKeyHandler();
        float scale = uiManager.scale;
        this.finished = false;
        this.hud = screen.getHeader();
        this.hud.swipeStartSignal.addListener(this.swipeStartListener);
        this.hud.swipeEndSignal.addListener(this.swipeEndListener);
        HudCompass compass = screen.getCompass();
        this.temperatureIndicator = compass.getTemperatureIndicator();
        this.inspector = compass.getInspector();
        this.folder = compass.getFolder();
        this.folder.onAction.addListener(this.actionListener);
        this.timeBar = screen.getBottomBar().getTimeBar();
        this.scale = GuideMetrics.getFingerScale();

        DisplayContainer finger = (DisplayContainer) this.appController.tutorialTask.getLibrary().createSymbolInstance("finger");
        finger.setPivotX(72);
        finger.setPivotY(0);
        finger.setScaleX(this.scale * scale);
        finger.setScaleY(this.scale * scale);
        this.finger = finger;
        screen.addChild(finger);

        HintControl hint = new HintControl();
        hint.addProperty("alpha");
        hint.setColorProperty("color");
        hint.setEnabled(false);
        hint.textStyle = uiManager.rootControl.getBodyLayout();
        hint.setHudReadConflict(screen.getHudReadConflict());
        this.hint = hint;
        screen.addChild(hint);
        screen.getOnAfterLayout().addListener(this.layoutListener);
        // The first state depends on whether the HUD is shown: shown means demonstrate hiding it,
        // hidden means tap the temperature.
        this.state = STATE_HUD_SHOWN;
        if (!this.hud.isHudShown()) {
            this.state = this.STATE_TAP_TEMPERATURE;
        }
        // previousState is fixed here and not changed later in this class.
        this.previousState = this.state;
        this.updateHint();
        this.lastMoveTime = System.currentTimeMillis();
        // A 16 ms timer drives HudAlphaPulseListener.
        Timer timer = new Timer(16);
        timer.dispatcher.addListener(this.tickListener);
        timer.start();
        this.ticker = timer;
        // Syncs finger and timer with the header's expanded state before the first positioning.
        this.updateVisibility();
        this.update();
    }

}
