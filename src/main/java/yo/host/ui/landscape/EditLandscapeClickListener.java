/*
 * Handles taps on the Edit Landscape button: the click is logged, then the view model is asked to
 * edit the current landscape.
 */
package yo.host.ui.landscape;

import android.view.View;

import app.runtime.AppLog;

class EditLandscapeClickListener implements View.OnClickListener {
    final TopSectionFragment fragment;

    EditLandscapeClickListener(TopSectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.info("TopSectionFragment", "onEditCurrentLandscapeClick");
        fragment.viewModel.editCurrentLandscape();
    }
}
