/*
 * Runnable posted by TimeLineSeekBar.setProgress that applies a stored progress value to the
 * owner's seek bar when the view's message queue runs it.
 */
package yo.radar.tile.view;

class SetProgressTask implements Runnable {
    final int progress;
    final TimeLineSeekBar owner;

    SetProgressTask(TimeLineSeekBar owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.seekBar.setProgress(progress);
    }
}
