/*
 * On a row tap, stores that row's provider as selected and then dismisses the dialog. This order
 * means the changeEvent fired on dismissal already sees the new id.
 */
package yo.host.ui.weather;

import android.view.View;
import android.widget.AdapterView;

class ProviderDialogItemClickListener implements AdapterView.OnItemClickListener {
    final ProviderSelectionDialog selectionDialog;
    ProviderDialogItemClickListener(ProviderSelectionDialog selectionDialog) {
        this.selectionDialog = selectionDialog;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectionDialog.selectProviderAt(position);
        selectionDialog.dialog.dismiss();
    }
}
