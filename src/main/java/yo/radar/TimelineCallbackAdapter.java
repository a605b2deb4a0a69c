/*
 * Bridges timeline moment callbacks to the fragment. The start of playback switches it to demo
 * staging, and each moment change passes the tile, its index and the total count to
 * onFrameChanged.
 */
package yo.radar;

import yo.radar.overlay.TilePeriod;
import yo.radar.overlay.TimeMomentListener;

class TimelineCallbackAdapter implements TimeMomentListener {
    private final RadarFragment fragment;

    TimelineCallbackAdapter(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onPlayStarted() {
        fragment.stageDemo();
    }

    @Override
    public void onMomentChanged(TilePeriod tile, int index, int size) {
        fragment.onFrameChanged(tile, index, size);
    }
}
