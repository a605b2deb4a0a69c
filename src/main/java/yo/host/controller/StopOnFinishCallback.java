/*
 * Fade-out callback: after a successful fade it stops the controller, which dispatches stopEvent;
 * a failed fade leaves the running state as it is.
 */
package yo.host.controller;

import yo.lib.yogl.ui.screen.wait.WaitScreen;

class StopOnFinishCallback implements WaitScreen.FinishCallback {
	final WaitScreenController controller;
	
	StopOnFinishCallback(WaitScreenController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onFinish(boolean success) {
		if (!success) return;
		this.controller.stop();
	}

};
