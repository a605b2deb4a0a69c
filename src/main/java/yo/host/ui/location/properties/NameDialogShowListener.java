package yo.host.ui.location.properties;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import yo.lib.model.location.LocationInfo;

/**
 * The class is subscribed to show event of the name dialog.
 * It makes save button handle the "save name" action, ignoring empty input,
 * and shows the soft keyboard for the name field.
 */
class NameDialogShowListener implements DialogInterface.OnShowListener {
	AlertDialog dialog;
	EditText nameField;
	LocationInfo location;
	final LocationPropertiesFragment owner;

	NameDialogShowListener(LocationPropertiesFragment owner, AlertDialog dialog, EditText nameField, LocationInfo location) {
		this.owner = owner;
		this.dialog = dialog;
		this.nameField = nameField;
		this.location = location;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		saveButton.setOnClickListener(new NameSaveClickListener(this));
		Context context = saveButton.getContext();
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameField, 0);
	}
}
