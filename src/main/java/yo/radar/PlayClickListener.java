/*
 * Click handler that starts radar playback by calling play on the fragment's radar, whichever view
 * was clicked.
 */
package yo.radar;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    private final RadarFragment fragment;

    PlayClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.play();
    }
}
