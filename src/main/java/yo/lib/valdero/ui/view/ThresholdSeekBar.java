/*
 * Horizontal control wrapping a SeekBar with range 0 to 100 and a value label; the bar, progress
 * and thumb are all tinted with the bottom-bar icon color. Label updates are handled by a
 * SeekBarLabelListener, which receives this view and the label. setValue moves the bar from code.
 */
package yo.lib.valdero.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.valdero.ColorIds;
import app2.DrawableIds;
import app2.LayoutIds;
import app2.ViewIds;

/**
 * Regulates sensitivity of the magic wand
 */

public class ThresholdSeekBar extends LinearLayout {
    private SeekBar seekBar;

    /**
     * Never read inside this class; it is package-visible, and this view is handed to
     * SeekBarLabelListener.
     */
    ThresholdChangeListener listener;

    public interface ThresholdChangeListener {
        void onThresholdChanged(int value);
    }

    public ThresholdSeekBar(Context context) {
        super(context);
        initView();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThresholdSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setThresholdChangeListener(ThresholdChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // SeekBar clamps values outside 0 to 100.
        seekBar.setProgress(value);
    }

    private void initView() {
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutIds.magic_wand_theshold_seekbar, this, true);
        seekBar = (SeekBar) findViewById(ViewIds.seek_bar);
        int tintColor = ContextCompat.getColor(getContext(), ColorIds.sky_eraser_bottom_bar_icon_tint);
        // SRC_IN replaces the drawable's colors with the tint while keeping its alpha shape.
        seekBar.getIndeterminateDrawable().setColorFilter(
                tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.getProgressDrawable().setColorFilter(
                tintColor, android.graphics.PorterDuff.Mode.SRC_IN);

        // Wrapped so that DrawableCompat.setTint also works before platform tint support.
        Drawable thumb = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), (DrawableIds.ic_threshold_thumb_circle)));
        DrawableCompat.setTint(
                thumb, ContextCompat.getColor(getContext(), ColorIds.sky_eraser_bottom_bar_icon_tint));

        seekBar.setThumb(thumb);
        seekBar.setMax(100);
        seekBar.setIndeterminate(false);
        TextView seekBarValue = (TextView) findViewById(ViewIds.seek_bar_value);

        seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, seekBarValue));
    }
}
