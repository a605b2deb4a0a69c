package yo.radar;

import android.view.View;

/**
 * Shows or hides the debug tile overlay on click.
 */
class BackClickListener implements View.OnClickListener {
    final private RadarFragment fragment;

    BackClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.toggleOverlayVisibility();
    }
}
