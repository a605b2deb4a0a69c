/*
 * Flips the DebugPrefs enabled flag on each run, so true becomes false and false becomes true.
 */
package yo.host.ui.options;

import yo.host.storage.DebugPrefs;

class OwnerToggleRunnable implements Runnable {
	final AboutActivity.JsApi owner;

	OwnerToggleRunnable(AboutActivity.JsApi owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		DebugPrefs.setEnabled(!DebugPrefs.isEnabled());
	}
}
