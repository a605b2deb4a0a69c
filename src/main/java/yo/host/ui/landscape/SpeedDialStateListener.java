/*
 * Reports each open or close of the speed dial to the view model. When the fragment has failed, it
 * first posts a collapse of the buttons, which runs after this callback.
 */
package yo.host.ui.landscape;

import com.leinardi.android.speeddial.SpeedDialView;

class SpeedDialStateListener implements SpeedDialView.OnChangeListener {
    final SpeedDialFragment fragment;

    SpeedDialStateListener(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggleChanged(boolean isOpen) {
        if (fragment.isFailed()) {
            fragment.speedDial.post(new RefreshRunnable(this));
        }
        fragment.viewModel.onSpeedDialToggled(isOpen);
    }

    @Override
    public boolean onMainActionSelected() {
        // Returning false leaves the main button click unconsumed by this listener.
        return false;
    }
}
