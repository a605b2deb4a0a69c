/*
 * Runnable that stores an index at construction and later passes it to the fragment's stageNone
 * when run.
 */
package yo.radar;

class DelayedFrameSelectRunnable implements Runnable {
    private final int index;
    private final RadarFragment fragment;

    DelayedFrameSelectRunnable(RadarFragment f, int index) {
        fragment = f;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.stageNone(index);
    }
}
