/*
 * Runs a tutorial that puts a finger symbol under the HUD's temperature indicator, shows a
 * translated hint below the header and pulses the inspector folder's alpha. start() subscribes to
 * moment changes and the folder's action, then starts a 16 ms pulse timer before attach() builds
 * the finger and hint. attach() also hooks after-layout, resize, expandability, stage invalidation
 * and wait-screen visibility events. updateVisibility() shows both only when the indicator is
 * expandable, the folder is closed, the moment is live and the wait screen is hidden, and it runs
 * the pulse only then. cleanup(), reached from stop() or onTouchDone(), removes every subscription
 * and view, resets folder alpha to 1 and dispatches touchDispatcher.
 */
package yo.activity.guide;

import rs.lib.time.Moment;
import rs.lib.util.Timer;

import app.runtime.App;
import app.runtime.AppLog;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Stage;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.locale.RsLocale;
import app.ui.box.DisplayUtil;
import app.ui.box.LayoutBox;
import app.runtime.ui.control.HintControl;
import app.ui.control.UiManager;
import app.MainAppController;
import app.debug.DebugScreenHolder;
import app.ui.location.HudScreenBase;

import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.InspectorFolder;

public class InspectorTouchController {
	/**
	 * Finger scale from GuideMetrics; attach() multiplies it by the UI scale.
	 */
	private float scale;
	private MainAppController guideHost;
	/**
	 * Each listener is kept in a field so cleanup() can remove the same instance it added.
	 */
	private EventListener momentListener = new GuideRefreshListener(this);
	private EventListener layoutListener = new GuideShowListener(this);
	private EventListener resizeListener = new GuideHideListener(this);
	private EventListener expandableListener = new GuideUpdateListener(this);
	private EventListener actionListener = new GuideCheckListener(this);
	private EventListener visibilityListener = new GuideStartListener(this);
	/**
	 * Subscribed to the wait screen's visibility changes; it calls updateVisibility().
	 */
	private EventListener folderVisibleListener = new VisibilityListener(this);
	/**
	 * Driven by pulseTimer to animate the folder's alpha.
	 */
	private EventListener pulseListener = new AlphaPulseListener(this);

	private boolean started;
	private TemperatureIndicator temperatureIndicator;
	private DisplayContainer finger;
	private HintControl hint;
	/**
	 * Package-visible so AlphaPulseListener can set its alpha; start() assigns it.
	 */
	InspectorFolder folder;
	/**
	 * Null until start() gets past the indicator check, and cleanup() returns early in that case.
	 */
	private Timer pulseTimer;
	/**
	 * Dispatched with a null event as the last step of cleanup().
	 */
	public Signal touchDispatcher = new Signal();

	public InspectorTouchController(MainAppController controller) {
		this.guideHost = controller;
	}

	/**
	 * Places the finger tip below the indicator's horizontal centre and centres the hint under the
	 * HUD header. It does nothing while the finger is hidden.
	 */
	final void updateLayout() {
		if (!finger.isVisible()) return;

		if (temperatureIndicator.parent == null) {
			// The indicator is detached, there is nothing to align to.
			return;
		}

		DebugScreenHolder holder = guideHost.getStageHolder();
		Stage stage = holder.getContainer();
		HudScreenBase hudView = holder.debugView;
		float deltaScale = stage.getKeyHandler().scale;
		// validate() runs first so that width and height reflect the current layout.
		temperatureIndicator.validate();
		// With x=100, width 80, y=20, height 30 and scale 2, the tip is (140, 54) in the indicator
		// parent's coordinates.
		Point2 tip = new Point2(temperatureIndicator.getX() + temperatureIndicator.getWidth() / 2, temperatureIndicator.getY() + temperatureIndicator.getHeight() + 2 * deltaScale);
		// Converts through global space into the finger parent's space, reusing one point object.
		DisplayUtil.localToGlobal(temperatureIndicator.parent, tip, tip);
		DisplayUtil.globalToLocal(finger.parent, tip, tip);
		finger.setX(tip.x);
		finger.setY(tip.y);

		// The first apply, the width limit, invalidate and a second apply make getWidth() reflect
		// the new wrapping before centring.
		hint.apply();
		// On a 400 px stage at scale 1 the limit is min(390, 300) = 300; on a 250 px stage it is
		// 240.
		hint.getTextField().setMaxWidth(Math.min(stage.getWidth() - 10 * deltaScale, 300 * deltaScale));
		hint.invalidate();
		hint.apply();
		int x = (int) (stage.getWidth() / 2 - hint.getWidth() / 2);
		float top = 25f;
		int y = (int) (hudView.getHeader().getHeight() + top * deltaScale);
		// With a header 100 high and scale 2, y = 100 + 50 + 100 = 250.
		y += 50 * deltaScale; // space for finger

		hint.setX(x);
		hint.setY(y);
	}

	/**
	 * Builds the finger and hint and subscribes to layout events. It relies on start() having set
	 * temperatureIndicator and pulseTimer, because updateVisibility() toggles the timer.
	 */
	private void attach() {
		DebugScreenHolder holder = guideHost.getStageHolder();
		HudScreenBase hudView = holder.debugView;
		Stage stage = holder.getContainer();
		UiManager uiManager = stage.getKeyHandler();
		float deltaScale = uiManager.scale;
		scale = GuideMetrics.getFingerScale();
		if (temperatureIndicator == null) {
			AppLog.error("Temperature indicator not found, \"Touch Inspector\" tutorial skipped");
			return;
		}

		finger = (DisplayContainer) guideHost.tutorialTask.getLibrary().createSymbolInstance("finger");
		// With pivot (72, 0), the position set in updateLayout() refers to that point on the
		// symbol's top edge.
		finger.setPivotX(72);
		finger.setPivotY(0);
		finger.setScaleX(scale * deltaScale);
		finger.setScaleY(scale * deltaScale);
		stage.addChild(finger);

		HintControl hint = new HintControl();
		hint.setAlphaProperty("alpha");
		hint.setColorProperty("color");
		hint.setEnabled(false);
		hint.textStyle = uiManager.rootControl.getBodyLayout();
		hint.setHudReadConflict(hudView.getHudReadConflict());
		this.hint = hint;
		hudView.addChild(hint);

		String tip = RsLocale.translate("Tap the temperature to reveal weather information");
		hint.setText(tip);
		stage.invalidator.add(visibilityListener);
		// This returns early if the finger is not yet visible; updateVisibility() below lays out
		// again when visibility flips.
		updateLayout();

		hudView.getOnAfterLayout().add(layoutListener);
		temperatureIndicator.onResize.add(resizeListener);
		temperatureIndicator.onExpandableChange.add(expandableListener);
		holder.waitScreen.onVisibleChange.add(folderVisibleListener);
		updateVisibility();
	}

	/**
	 * Returns early before attach() has built the finger.
	 */
	final void updateVisibility() {
		if (finger == null) return;
		Moment moment = guideHost.getLocationHolder().getMomentModel().moment;
		DebugScreenHolder holder = guideHost.getStageHolder();
		HudScreenBase hudView = holder.debugView;
		DisplayObject waitScreen = holder.waitScreen;
		InspectorFolder inspectorFolder = hudView.getCompass().getFolder();
		boolean isVisible = temperatureIndicator.isExpandable() && !inspectorFolder.isOpen() && moment.isLive() && !waitScreen.isVisible();
		// No change means no relayout and no timer toggle, so repeated events are cheap.
		if (finger.isVisible() == isVisible) return;
		finger.setVisible(isVisible);
		hint.setVisible(isVisible);

		updateLayout();
		// The pulse runs only while the finger shows; hiding resets the folder to full alpha so it
		// does not stay mid-fade.
		pulseTimer.setRunning(isVisible);
		if (!isVisible) {
			folder.setAlpha(1f);
		}
	}

	final void onTouchDone() {
		App.getInstance().analytics.logEvent("tut_inspector_touch_done", null);
		App.getInstance().mainThreadController.post(new InputEnableRunnable(this));
		cleanup();
	}

	/**
	 * Returns early when start() returned before creating the timer, for example because the HUD
	 * had no temperature indicator.
	 */
	private void cleanup() {
		if (pulseTimer == null) return;
		pulseTimer.stop();
		pulseTimer.dispatcher.remove(pulseListener);
		folder.setAlpha(1f);
		Moment moment = guideHost.getLocationHolder().getMomentModel().moment;
		folder.onAction.remove(actionListener);
		moment.onChange.remove(momentListener);
		DebugScreenHolder holder = guideHost.getStageHolder();
		LayoutBox hudView = holder.debugView;
		Stage stage = holder.getContainer();
		hudView.getOnAfterLayout().remove(layoutListener);
		temperatureIndicator.onResize.remove(resizeListener);
		temperatureIndicator.onExpandableChange.remove(expandableListener);
		stage.invalidator.remove(visibilityListener);
		holder.waitScreen.onVisibleChange.remove(folderVisibleListener);

		if (finger != null) {
			stage.removeChild(finger);
			finger = null;
		}
		if (hint != null) {
			hint.parent.removeChild(hint);
			hint = null;
		}

		// Listeners are notified only after all views and subscriptions are gone.
		touchDispatcher.dispatch(null);
	}

	public void stop() {
		cleanup();
	}

	/**
	 * A second call only logs a warning and then proceeds.
	 */
	public void start() {
		if (started) AppLog.warn("TutorialInspectorTouchController.start() for the second time");
		started = true;
		App.getInstance().analytics.logEvent("tut_inspector_touch_start", null);
		HudScreenBase hudView = guideHost.getStageHolder().debugView;
		temperatureIndicator = hudView.getCompass().getTemperatureIndicator();
		// Without an indicator nothing is subscribed, no timer is made and attach() is never
		// reached.
		if (temperatureIndicator == null) return;
		guideHost.getLocationHolder().getMomentModel().moment.onChange.add(momentListener);
		folder = hudView.getCompass().getFolder();
		folder.onAction.add(actionListener);

		pulseTimer = new Timer(16L);
		pulseTimer.dispatcher.add(pulseListener);
		pulseTimer.start();
		// attach() comes last because updateVisibility() inside it needs pulseTimer to exist.
		attach();
	}
}
