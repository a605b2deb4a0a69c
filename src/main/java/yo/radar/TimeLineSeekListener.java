/*
 * Adapter that forwards each of the three timeline seek callbacks (tracking start, progress change
 * and tracking stop) to the fragment's methods of the same name, with the arguments unchanged.
 */
package yo.radar;

import android.widget.SeekBar;

import yo.radar.tile.view.TimeLineSeekBar;

class TimeLineSeekListener implements TimeLineSeekBar.ProgressChangeListener {
    private final RadarFragment fragment;

    TimeLineSeekListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is passed through, so the fragment can tell user drags apart from programmatic
        // progress changes.
        fragment.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.onStopTrackingTouch(seekBar);
    }
}
