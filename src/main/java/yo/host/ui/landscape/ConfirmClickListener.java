/*
 * Dialog callback that starts the pending delete through the fragment's view model. The button
 * index is not read.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

/**
 * Yes in the confirmation dialog: the view model carries out the pending action.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LandscapeOrganizerFragment fragment;

    ConfirmClickListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.viewModel.confirmAction();
    }
}
