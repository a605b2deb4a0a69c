/*
 * Stores in settings that the inspector touch tutorial is done; onTouchDone() posts it to the main
 * thread.
 */
package yo.activity.guide;

import yo.host.storage.SettingsPrefs;

class InputEnableRunnable implements Runnable {
	final InspectorTouchController owner;

	InputEnableRunnable(InspectorTouchController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		SettingsPrefs.setInspectorTouchDone(true);
	}
}
