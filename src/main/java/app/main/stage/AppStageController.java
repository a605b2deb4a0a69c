/*
 * Builds a YoStage from the app's moment model, stage holder and sound manager. A parallax source
 * is started only if the setting is on at creation, and release stops that source before the base
 * release.
 */
package app.main.stage;

import app.MainAppController;
import yo.host.controller.YoStageController;
import yo.host.parallax.ParallaxSource;
import yo.host.storage.SettingsPrefs;
import yo.lib.yogl.stage.YoStage;

/**
 * The main screen's stage: shows the app's location at its moment, tilting with the device when
 * the parallax effect is on.
 */
public class AppStageController extends YoStageController {
	private final MainAppController app;
	private ParallaxSource parallax;

	public AppStageController(MainAppController app) {
		this.app = app;
		// createStage stores its result in the stage field itself, so the return value isn't
		// needed here.
		createStage();
	}

	@Override
	protected YoStage createStage() {
		YoStage stage = new YoStage(app.getLocationHolder().getMomentModel(), app.getStageHolder().getStage(), app.getSoundManager());
		stage.name = "YoStage App";
		stage.setParallaxEnabled(SettingsPrefs.isParallaxEffect());
		if (SettingsPrefs.isParallaxEffect()) {
			parallax = new ParallaxSource(app.getContext());
			parallax.start();
			setParallaxSource(parallax);
		}
		this.stage = stage;
		return stage;
	}

	/**
	 * A settings change turns the parallax effect on or off.
	 */
	@Override
	protected void onInit() {
		// Only the stage flag follows the setting; no parallax source is started here if none
		// exists.
		stage.setParallaxEnabled(SettingsPrefs.isParallaxEffect());
	}

	@Override
	public void release() {
		if (parallax != null) {
			parallax.stop();
			parallax = null;
		}
		super.release();
	}
}
