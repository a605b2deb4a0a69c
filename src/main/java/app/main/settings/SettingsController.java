/*
 * Posts a request to open settings onto the main-thread handler, and reports itself blocked while
 * the app has native UI open.
 */
package app.main.settings;

import app.MainAppController;
import app.runtime.App;
import yo.activity.MainFragment;

/**
 * Opens the settings over the main screen; first-run guides wait while a native screen covers
 * the stage.
 */
public class SettingsController {
	private final MainAppController app;

	public SettingsController(MainAppController app) {
		this.app = app;
	}

	/**
	 * Any thread: the settings screen opens on the main thread.
	 */
	public void open() {
		App.getInstance().getHandler().post(new OpenSettingsRunnable(app));
	}

	public boolean isBlocked() {
		return app.isNativeUiOpen();
	}

	/**
	 * Opens the settings screen.
	 */
	static class OpenSettingsRunnable implements Runnable {
		final MainAppController app;

		OpenSettingsRunnable(MainAppController app) {
			this.app = app;
		}

		@Override
		public void run() {
			// These checks run when the post runs, not when open was called, because by then the
			// app may be disposing or showing another fragment.
			if (app.isDisposing() || !(app.getFragment() instanceof MainFragment)) return;
			((MainFragment) app.getFragment()).openOptionsActivity();
		}
	}
}
