/*
 * Forwards a compound button toggle to the dialog's updateSelection with the state inverted:
 * checked passes false, and unchecked passes true.
 */
package yo.host.ui.weather;

import android.widget.CompoundButton;

class DialogCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final CurrentProviderDialog dialog;

	DialogCheckedListener(CurrentProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.updateSelection(true ^ isChecked);
	}
}
