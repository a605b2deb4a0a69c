package yo.radar;

/**
 * Deferred call that shows the stage at the given index.
 */
class DelayedFrameShowRunnable implements Runnable {
    private final int index;
    private final RadarFragment fragment;

    DelayedFrameShowRunnable(RadarFragment f, int index) {
        fragment = f;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.showStage(index);
    }
}
