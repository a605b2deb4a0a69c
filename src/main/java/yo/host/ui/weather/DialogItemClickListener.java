/*
 * Handles a tap on a list row by passing the row position to the dialog's selectItem and then
 * dismissing the dialog, so one tap both chooses and closes.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {

	final CurrentProviderDialog dialog;

	DialogItemClickListener(CurrentProviderDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.selectItem(position);
		dialog.dialog.dismiss();
	}
}
