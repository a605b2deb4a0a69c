/*
 * Runnable that, run on the stage's thread, reapplies stage settings through the listener's
 * controller.
 */
package yo.host.controller;

class ApplyStageSettingsTask implements Runnable {
	final StageSettingsListener listener;

	ApplyStageSettingsTask(StageSettingsListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.controller.applyStageSettings();
	}
}
