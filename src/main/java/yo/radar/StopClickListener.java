/*
 * Click handler that stops radar playback by calling stop on the fragment's radar.
 */
package yo.radar;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    private final RadarFragment fragment;

    StopClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.stop();
    }
}
