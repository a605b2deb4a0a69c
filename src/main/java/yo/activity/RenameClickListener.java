/*
 * When its dialog button is clicked, passes the text field's current contents to
 * DebugDialog.onTextEntered and ignores which button.
 */
package yo.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameClickListener implements DialogInterface.OnClickListener{

	final DebugDialog dialog;
	final EditText input;

	RenameClickListener(DebugDialog dialog, EditText input) {
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.onTextEntered(this.input.getText().toString());
	}
}
