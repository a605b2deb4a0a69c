/*
 * Handler for the location-only switch. Checked means use the location's stored provider, so
 * remember is passed as the inverse of isChecked.
 */
package yo.host.ui.weather;

import android.widget.CompoundButton;

class LocationOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ProviderSelectionDialog selectionDialog;
    LocationOnlyCheckedListener(ProviderSelectionDialog selectionDialog) {
        this.selectionDialog = selectionDialog;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        selectionDialog.applyProviderChoice(!isChecked);
    }

}
