/*
 * A process-wide singleton that reads the display rotation afresh on each call, through the app's
 * context and the Android window service.
 */
package app.runtime.display;

import android.content.Context;
import android.view.WindowManager;

import app.runtime.App;

/**
 * The device screen as the app sees it.
 */
public class ScreenInfo {

	private static final ScreenInfo instance = new ScreenInfo();

	public static ScreenInfo get() {
		return instance;
	}

	/**
	 * Rotation of the default display (Surface.ROTATION_0 ... ROTATION_270), -1 while the app
	 * has no window manager to ask.
	 */
	public int getRotation() {
		// Checked first because the app's context is only used once the app reports itself ready.
		if (!App.isReady()) {
			return -1;
		}
		WindowManager wm = (WindowManager) App.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return -1;
		}
		return wm.getDefaultDisplay().getRotation();
	}

}
