package yo.radar;

import android.view.View;

/**
 * Reloads the tiles of the shown frame on click.
 */
class ForwardClickListener implements View.OnClickListener {
    final private RadarFragment fragment;

    ForwardClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.resetCurrentOverlay();
    }
}
