/*
 * Flips the checked state of the YoSwitch's toggle when the whole switch row is clicked.
 */
package yo.lib.android.view;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final YoSwitch switchView;

    ToggleClickListener(YoSwitch switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        this.switchView.toggle.setChecked(!this.switchView.toggle.isChecked());
    }
}
