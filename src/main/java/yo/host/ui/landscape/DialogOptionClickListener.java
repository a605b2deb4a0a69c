/*
 * Reports a tap on a binding dialog row to the view model as the row's index; the view model then
 * decides the selection.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class DialogOptionClickListener implements DialogInterface.OnClickListener {
    final TopSectionFragment fragment;

    DialogOptionClickListener(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.viewModel.selectDialogOption(which);
    }
}
