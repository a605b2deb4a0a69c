/*
 * Holds the landscape view and a debug HUD screen for the app. attachDebugView creates a TV or
 * phone screen controller depending on DeviceInfo and inserts it at index 0 of the renderer's
 * stage. detachDebugView disposes that view first and then the landscape view.
 */
package app.debug;

import app.MainAppController;
import app.main.view.LandscapeView;
import app.ui.location.HudScreenBase;
import main.app.phone.screen.AppPhoneScreenController;
import lib.core.DeviceInfo;
import app.display.SceneRenderer;
import app.display.Stage;
import yo.lib.yogl.ui.screen.wait.WaitScreen;
import yo.tv.ui.TvScreenController;

public class DebugScreenHolder {
	public WaitScreen waitScreen;
	public LandscapeView screen;
	public HudScreenBase debugView;
	private MainAppController app;

	public DebugScreenHolder (MainAppController app) { super();
		this.app = app;
	}

	public void attachDebugView () {
		HudScreenBase debugView;
		if (DeviceInfo.isTv) {
			debugView = new TvScreenController(this.app);
		} else if (DeviceInfo.isPhone) {
			debugView = new AppPhoneScreenController(this.app);
		} else {
			debugView = new AppPhoneScreenController(this.app);
		}
		this.debugView = debugView;
		getContainer().addChildAt(debugView, 0);
	}

	public void detachDebugView () {
		if (this.debugView != null) {
			this.debugView.dispose();
			this.debugView = null;
		}
		// screen is disposed without a null check, so it must be set when detaching.
		this.screen.dispose();
		this.screen = null;
	}

	public SceneRenderer getStage () {
		return this.screen.renderer;
	}

	/**
	 * screen must be set; the method returns null only when its renderer is missing.
	 */
	public Stage getContainer () {
		SceneRenderer stage = this.screen.renderer;
		if (stage == null) {
			return null;
		}
		return stage.stage;
	}
}
