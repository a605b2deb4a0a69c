/*
 * Maps a selected speed dial action to a view model call by its id: device gallery, camera or
 * browse. Any other id triggers nothing.
 */
package yo.host.ui.landscape;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import yo.app.R;

class SpeedDialActionListener implements SpeedDialView.OnActionSelectedListener {
    final SpeedDialFragment fragment;

    SpeedDialActionListener(SpeedDialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionSelected(SpeedDialActionItem actionItem) {
        switch (actionItem.getId()) {
            case R.id.device_gallery:
                fragment.viewModel.onDeviceGalleryClick();
                break;
            case R.id.camera:
                fragment.viewModel.onCameraClick();
                break;
            case R.id.browse:
                fragment.viewModel.onBrowseClick();
                break;
        }
        // Returns false for every id, including the ones it handles, so the selection is never
        // reported as consumed here.
        return false;
    }
}
