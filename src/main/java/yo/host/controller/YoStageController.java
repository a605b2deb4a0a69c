package yo.host.controller;

import app.display.Point2;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.ui.control.Skin;
import app.ui.control.UiManager;
import yo.host.AppHost;
import yo.host.parallax.ParallaxSource;
import yo.host.storage.Options;
import yo.host.storage.SettingsPrefs;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.YoStageModel;

/**
 * Base class that controls a YoStage.
 */
public abstract class YoStageController {
	/**
	 * The landscape currently carrying openAlarmClockListener, or null.
	 */
	Landscape landscape;
	protected abstract YoStage createStage();
	protected abstract void onInit();
	
	public YoStage stage;
	/**
	 * Set by init(). release() removes the options listener only if init() has added it.
	 */
	private boolean started;
	private ParallaxSource parallaxSource;
	private EventListener stageSettingsListener = new StageSettingsListener(this);
	
	private EventListener parallaxListener = new ParallaxListener(this);
	private EventListener landscapeChangeListener = new LandscapeChangeListener(this); 

	EventListener openAlarmClockListener = new OpenAlarmClockListener(this);
	/**
	 * Counts nested requestSleep calls. Play resumes only when the count drops back to zero or
	 * below.
	 */
	private int sleepCounter = 0;

	/**
	 * Must run on the stage's thread. It calls onInit after every settings change, not only the
	 * first time.
	 */
	final void applyStageSettings () {
		YoStageModel m = this.stage.getStageModel();
		m.setFun(SettingsPrefs.isFun());
		// Photo landscapes animate only when the feature setting is enabled and animations are
		// enabled too.
		boolean enabled = AppHost.getInstance().getRemoteConfig().getBoolean("photo_landscape_magic_parallax") && SettingsPrefs.isAnimationEnabled();
		m.setAnimatePhotoLanscapes(enabled);
		onInit();
	}
	
	/**
	 * Updates parallax rotation of the stage.
	 */
	final void updateParallax() {
		Point2 p = this.parallaxSource.getParallaxOffset();
		// A disabled parallax is reset to (0, 0). While the stage is paused, the last rotation is
		// kept.
		if (!this.stage.isParallaxEnabled()) {
			this.stage.setParallaxRotation(0, 0);
			return;
		}
		if (!this.stage.isPlay()) return;
		this.stage.setParallaxRotation(p.x, p.y);
	}

	public YoStage getStage() {
		return this.stage;
	}

	/**
	 * Creates a stage.
	 */
	public YoStage getStageOrDefault() {
		return createStage();
	}
	
	/**
	 * Removes sleep request, need to call paired with {@link YoStageController#requestSleep()}.
	 */
	public void releaseSleep() {
		// Any thread other than the stage thread is reported, but the call still proceeds.
		if (this.stage != null && Thread.currentThread() != this.stage.getThread()) {
			AppLog.assertFail("releaseSleep(), not GL thread");
		}
		this.sleepCounter--;
		AppLog.debug("releaseSleep(), mySleepCounter=" + this.sleepCounter);
		if (this.sleepCounter <= 0) {
			YoStage s = this.stage;
			if (s != null) {
				s.setPlay(true);
			} else {
				AppLog.error("YoStageController.releaseSleep(), YoStage missing");
			}
		}
	}
	
	/**
	 * Requests sleep for animated content.
	 * Need to call paired with {@link YoStageController#releaseSleep()}.
	 */
	public void requestSleep() {
		// Play is paused on every request while the count is not negative. For example, two
		// requests bring the count to 2, and two releases are needed to resume play.
		if (this.sleepCounter >= 0) {
			YoStage s = this.stage;
			if (s != null) {
				s.setPlay(false);
			} else {
				AppLog.error("YoStageController.requestSleep(), YoStage missing");
			}
		}
		this.sleepCounter++;
		AppLog.debug("requestSleep(), mySleepCounter=" + this.sleepCounter);
	}

	/**
	 * Removes listeners and releases the stage.
	 */
	public void release() {
		// Calling this again does nothing, because it is idempotent once the stage is cleared.
		YoStage s = this.stage;
		if (s == null) return;
		
		s.onLandscapeChange.removeListener(this.landscapeChangeListener);
		
		if (this.landscape != null) {
			this.landscape.onHostEvent.removeListener(this.openAlarmClockListener);
			this.landscape = null;
		}

		if (this.parallaxSource != null) {
			this.parallaxSource.onChange.removeListener(this.parallaxListener);
			this.parallaxSource = null;
		}
		
		if (this.started) {
			Options.getInstance().onChange.removeListener(this.stageSettingsListener);
		}
		
		this.stage = null;
	}
	
	/**
	 * Method to call on initialization of renderer.
	 */
	public void init() {
		this.started = true;
		this.stage.init();
		this.applyStageSettings();

		UiManager ui = this.stage.getRenderer().stage.getKeyHandler();
		Skin skin = new WeatherTheme(ui);
		ui.rootControl = skin;
		stage.mediumFontStyle = skin.getBodyLayout();
		stage.smallFontStyle = skin.getHeaderLayout();
		
		// observe landscape change from now on
		stage.onLandscapeChange.add(landscapeChangeListener);
		
		// enable parallax if parallax source exists
		if (parallaxSource != null) {
			updateParallax();
			parallaxSource.onChange.add(parallaxListener);
		}
		
		Options.getInstance().onChange.add(stageSettingsListener);
		
	}

	/**
	 * The stage starts playing once the app's start is complete.
	 */
	public void start() {
		if (this.stage != null) {
			this.stage.setPlay(true);
		}
	}

	public void setParallaxSource(ParallaxSource v) {
		this.parallaxSource = v;
	}

	/**
	 * After landscape change.
	 */
	protected void onLandscapeChanged () {
		
	}

}
