package yo.host.ui.landscape;

import android.view.View;

/**
 * Forwards the refresh click to the controller.
 */
class RefreshClickListener implements View.OnClickListener {
    final SpeedDialFragment fragment;

    RefreshClickListener(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewModel.onRefreshClick();
    }
}
