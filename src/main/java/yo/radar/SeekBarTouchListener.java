/*
 * Touch handler that turns a gesture on the timeline into seek-bar scrubbing. A gesture is
 * followed only if its down event lands in the fragment's seek area. After that, the scrubbing
 * flag lets move, up and cancel events through until the gesture ends.
 */
package yo.radar;

import android.view.MotionEvent;
import android.view.View;

import yo.radar.tile.view.TimeLineSeekBar;

class SeekBarTouchListener implements View.OnTouchListener {
    final TimeLineSeekBar seekBar;
    /**
     * True between an accepted down event and the next up or cancel.
     */
    private boolean scrubbing;
    private final RadarFragment fragment;

    SeekBarTouchListener(RadarFragment fragment, TimeLineSeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a gesture that started inside the seek area is followed
        if (event.getAction()!=MotionEvent.ACTION_DOWN && !scrubbing) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here leaves scrubbing false, so the rest of a gesture that
                // started outside the seek area is ignored.
                if (!fragment.isTouchInSeekArea(event)) return false;
                scrubbing = true;
                seekBar.refresh();
                seekBar.seekToTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                seekBar.seekToTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrubbing = false;
                seekBar.reset();
                break;
        }
        // Returning true for the accepted down event makes Android deliver the rest of that
        // gesture to this listener.
        return true;
    }
}
