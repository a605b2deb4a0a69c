/*
 * Decides once, when the class initialises, whether the device is a TV, and derives isPhone from
 * that. If the app isn't ready at that moment, isTv stays false for the rest of the run, since
 * nothing computes it again.
 */
package lib.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import app.runtime.App;
import app.runtime.DeviceConfig;

/**
 * Which kind of device the app runs on: a TV (television UI mode) or otherwise a phone or tablet.
 */
public class DeviceInfo {

	public static boolean isTv = detectTv();
	/**
	 * Declared after isTv so that field is already set when this one is computed; a TV never
	 * counts as a phone, whatever DeviceConfig says.
	 */
	public static boolean isPhone = !isTv && DeviceConfig.isPhone;

	private static boolean detectTv() {
		if (!App.isReady()) {
			return false;
		}
		UiModeManager m = (UiModeManager) App.getInstance().getContext().getSystemService(Context.UI_MODE_SERVICE);
		return m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

}
