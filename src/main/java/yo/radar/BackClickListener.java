package yo.radar;

import android.view.View;

/**
 * Steps the radar back on click.
 */
class BackClickListener implements View.OnClickListener {
    final private RadarFragment fragment;

    BackClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.back();
    }
}
