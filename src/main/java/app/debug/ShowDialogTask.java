/*
 * Opens the precipitation dialog through the panel controller's showDebugDialog when run.
 */
package app.debug;

class ShowDialogTask implements Runnable {
	final ShowDialogListener owner;

	ShowDialogTask (ShowDialogListener owner) { super();
		this.owner = owner;
	}

	@Override
	public void run () {
		this.owner.owner.showDebugDialog();
	}
}
