/*
 * Handles the name dialog's save button: it reads and trims the field text, ignores blank input,
 * flags the owner as renamed when the name differs, then applies the name, refreshes the owner's
 * views and dismisses the dialog.
 */
package yo.host.ui.location.properties;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

class NameSaveClickListener implements View.OnClickListener {
	NameDialogShowListener dialogListener;

	NameSaveClickListener(NameDialogShowListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(View v) {
		Editable editable = this.dialogListener.nameField.getText();
		String name = editable.toString();
		if (!TextUtils.isEmpty(name)) {
			name = name.trim();
		}
		// Whitespace-only input trims to empty, so "   " returns here without saving or closing
		// the dialog.
		if (name.isEmpty()) {
			return;
		}
		if (!this.dialogListener.location.getName().equals(name)) {
			this.dialogListener.owner.renamed = true;
		}
		this.dialogListener.location.setName(name);
		this.dialogListener.location.apply();
		this.dialogListener.owner.refreshViews();
		this.dialogListener.dialog.dismiss();
	}
}
