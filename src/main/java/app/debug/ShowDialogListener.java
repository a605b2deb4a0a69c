/*
 * Handles panel button "pr" by posting ShowDialogTask to the app's main-thread controller, so the
 * Android dialog is built there rather than on the dispatching thread.
 */
package app.debug;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ShowDialogListener implements EventListener {
	final DebugPanelController owner;

	ShowDialogListener (DebugPanelController owner) { super();
		this.owner = owner;
	}

	@Override
	public void onEvent (Event e) {
		App.getInstance().mainThreadController.post(new ShowDialogTask(this));
	}
}
