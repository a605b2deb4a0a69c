/*
 * Handles the OK button of the external storage warning dialog by passing whether its "Show again"
 * check box is still ticked to SettingsPrefs.setShowAgain.
 */
package yo.activity.guide;

import android.content.DialogInterface;
import android.widget.CheckBox;

import yo.host.storage.SettingsPrefs;

class CheckBoxDialogClickListener implements DialogInterface.OnClickListener {
	final GuideManager manager;
	final CheckBox checkBox;
	
	CheckBoxDialogClickListener(GuideManager manager, CheckBox checkBox) {
		this.manager = manager;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		SettingsPrefs.setShowAgain(checkBox.isChecked());
	}
}
