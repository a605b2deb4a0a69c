/*
 * Keeps a text label in step with a seek bar's progress and passes user changes on to the
 * threshold bar's listener.
 */
package yo.lib.valdero.ui.view;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    final ThresholdSeekBar thresholdBar;
    final TextView valueView;

    SeekBarLabelListener(ThresholdSeekBar thresholdBar, TextView valueView) {
        this.thresholdBar = thresholdBar;
        this.valueView = valueView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueView.setText(Integer.toString(progress));
        // The label changes on every progress update, including ones made in code. The listener
        // hears only user changes, so setting the progress in code reports no threshold change.
        if (fromUser) {
            if (thresholdBar.listener != null) {
                thresholdBar.listener.onThresholdChanged(progress);
            }
        }
    }
}
