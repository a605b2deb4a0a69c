/*
 * Handles clicks on the landscape binding property by logging them and asking the shared view
 * model to toggle the binding.
 */
package yo.host.ui.landscape;

import android.view.View;

import app.runtime.AppLog;

class BindingPropClickListener implements View.OnClickListener  {
    final TopSectionFragment fragment;

    BindingPropClickListener(TopSectionFragment topSectionFragment) {
        fragment = topSectionFragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.info("TopSectionFragment", "onBindingPropClick");
        fragment.viewModel.toggleBinding();
    }
}
