/*
 * Handles the OK button in the binding dialog by asking the view model to confirm the currently
 * selected binding.
 */
package yo.host.ui.landscape;

import android.view.View;

class ConfirmBindingClickListener implements View.OnClickListener {
    final TopSectionFragment fragment;

    ConfirmBindingClickListener(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.viewModel.confirmBinding();
    }
}
