package yo.radar;

import android.view.View;

/**
 * Steps the radar forward on click.
 */
class ForwardClickListener implements View.OnClickListener {
    final private RadarFragment fragment;

    ForwardClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.radar.forward();
    }
}
