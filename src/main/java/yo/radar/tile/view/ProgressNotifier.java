/*
 * Runnable that holds the arguments of one progress change and, when run, hands them to the
 * SeekBarWithLabel's external listener exactly as they were captured.
 */
package yo.radar.tile.view;

import android.widget.SeekBar;

class ProgressNotifier implements Runnable {
    final SeekBarWithLabel seekBarWithLabel;
    final SeekBar seekBar;
    final int progress;
    final boolean fromUser;

    ProgressNotifier(SeekBarWithLabel seekBarWithLabel, SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBarWithLabel = seekBarWithLabel;
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        // The listener is read at run time, not at construction, so if it has been cleared by then
        // the change is dropped.
        if (seekBarWithLabel.externalListener != null) {
            seekBarWithLabel.externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }
}
