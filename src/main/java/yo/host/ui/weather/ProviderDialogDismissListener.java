/*
 * Dispatches changeEvent with a null event each time the provider dialog is dismissed, however the
 * dismissal happens.
 */
package yo.host.ui.weather;

import android.content.DialogInterface;

class ProviderDialogDismissListener implements DialogInterface.OnDismissListener {
    final ProviderSelectionDialog selectionDialog;
    ProviderDialogDismissListener(ProviderSelectionDialog selectionDialog) {
            this.selectionDialog = selectionDialog;
        }
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.selectionDialog.changeEvent.dispatch(null);
    }
}
