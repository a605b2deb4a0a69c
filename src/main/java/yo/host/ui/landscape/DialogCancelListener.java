/*
 * Reports cancellation of the binding dialog, for example by back press or an outside touch, to
 * the shared view model.
 */
package yo.host.ui.landscape;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final TopSectionFragment fragment;

    DialogCancelListener(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.viewModel.cancelDialog();
    }
}
