package yo.host.ui.landscape;

import android.view.View;

/**
 * Forwards the click on the speed dial's main button to the view model.
 */
class RefreshClickListener implements View.OnClickListener {
    final SpeedDialFragment fragment;

    RefreshClickListener(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.viewModel.onSpeedDialClick();
    }
}
