package yo.host.ui.landscape;

import com.leinardi.android.speeddial.SpeedDialView;

class SpeedDialStateListener implements SpeedDialView.OnChangeListener {
    final SpeedDialHost fragment;

    SpeedDialStateListener(SpeedDialHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggleChanged(boolean isOpen) {
        // The speed dial is refreshed on a later handler pass, and only when the fragment is
        // ready; the controller is told in every case.
        if (fragment.isReady()) {
            fragment.handler.post(new RefreshRunnable(this));
        }
        fragment.controller.onSpeedDialToggled(isOpen);
    }

    @Override
    public boolean onMainActionSelected() {
        // Returning false leaves the main button's default toggle behavior in place.
        return false;
    }
}
