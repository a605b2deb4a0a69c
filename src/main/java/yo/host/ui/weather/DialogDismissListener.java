/*
 * On any dismissal of the dialog, dispatches the owning dialog's changedSignal with a null event
 * so that its listeners can react.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
	final CurrentProviderDialog dialog;

	DialogDismissListener(CurrentProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog.changedSignal.dispatch(null);
	}
}
