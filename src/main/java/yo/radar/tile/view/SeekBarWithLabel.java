/*
 * A vertical layout around a SeekBar whose steps are mapped onto a list of TimeCell entries, each
 * holding a label, a fractional position and a time in milliseconds. setValues sets the step count
 * and widens the bar's margins so the widest label fits at either end. Each progress change
 * rebuilds the floating label over the thumb and posts a ProgressNotifier for the outer listener.
 * Helper methods convert between times, fractions and step indices by linear interpolation within
 * the cell list. Tracking hides the label while the user drags and shows it again on release.
 */
package yo.radar.tile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import app.ui.widget.DensityUtil;
import yo.app.R;
import yo.radar.util.AppConstants;

public class SeekBarWithLabel extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public static final String tag = AppConstants.TAG_PREFIX + "::SeekBarWithLabel";

    /**
     * Start and stop tracking reach this listener directly; progress changes reach it through the
     * posted ProgressNotifier.
     */
    SeekBar.OnSeekBarChangeListener externalListener;

    private String labelText;
    /**
     * False while the user drags; each rebuilt label copies it into its visibility.
     */
    private boolean labelVisible = true;

    private SeekBar seekBar;

    private TextView progressLabel;
    private ViewGroup badgeSection;

    /**
     * Index i is seek bar step i; the lookup methods take the first adjacent pair that brackets
     * the input, so positions and times are expected to ascend with index.
     */
    private List<TimeCell> values;


    public SeekBarWithLabel(Context context) {
        super(context);
        init(context);
    }

    public SeekBarWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public SeekBarWithLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Linear share of the axis: progress 3 of max 12 on a 480 px axis gives 0.25 * 480 = 120 px.
     */
    private int getThumbOffset(int progress) {
        float percent = (float) progress / (float) seekBar.getMax();
        return (int) (percent * getAxisWidth());
    }

    /**
     * Replaces the label with a freshly inflated one each time and centres it over the thumb by
     * subtracting half its unconstrained measured width.
     */
    private void updateLabel(int progress) {
        badgeSection.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) inflater.inflate(R.layout.view_seekbar_label, this, false);

        boolean rtl = DensityUtil.isRtl(SeekBarWithLabel.this);
        int start = getAxisStart();
        int width = getAxisWidth();
        int offset = getThumbOffset(progress);

        tv.setText(labelText);
        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int halfTextWidth = tv.getMeasuredWidth() / 2;

        // At the two ends the exact axis start or start plus width is used instead of the
        // truncated offset; all terms are combined through DensityUtil.sumDp with the layout
        // direction.
        ViewCompat.setTranslationX(tv, progress == 0 ? DensityUtil.sumDp(rtl, start, -halfTextWidth) :
                (progress ==  seekBar.getMax()? DensityUtil.sumDp(rtl, start, width, -halfTextWidth) :
                        DensityUtil.sumDp(rtl, start, offset, -halfTextWidth)));

        tv.setVisibility(labelVisible? VISIBLE : INVISIBLE);

        badgeSection.addView(tv);
        badgeSection.setVisibility(VISIBLE);

        progressLabel = tv;
        invalidate();
    }

    /**
     * Distance from the seek bar's outer end to the end of its track: end margin plus end padding,
     * or just the padding when the params have no margins.
     */
    public int getAxisEnd() {
        final ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
        final int paddingEnd = ViewCompat.getPaddingEnd(seekBar);
        return (layoutParams instanceof MarginLayoutParams ?
                MarginLayoutParamsCompat.getMarginEnd((MarginLayoutParams) layoutParams) + paddingEnd : paddingEnd);
    }

    public int getAxisStart() {
        final ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
        final int paddingStart = ViewCompat.getPaddingStart(seekBar);
        return (layoutParams instanceof MarginLayoutParams ?
                MarginLayoutParamsCompat.getMarginStart((MarginLayoutParams) layoutParams) + paddingStart : paddingStart);
    }

    /**
     * Track length inside the padding: a 500 px seek bar with 16 px padding on each side gives
     * 468.
     */
    public int getAxisWidth() {
        return seekBar.getWidth() - (ViewCompat.getPaddingStart(seekBar) + ViewCompat.getPaddingEnd(seekBar));
    }

    public String getLabelForProgress() {
        int progress = seekBar.getProgress();

        return getLabelForIndex(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Finds the cells bracketing the fraction and interpolates time in whole percents: positions
     * 0.2 and 0.4 with times 1000 and 3000 give 1500 for fraction 0.25, since 25% of 2000 is 500.
     * A single cell, an empty list or an out-of-range fraction returns -1.
     */
    public long getTimeAtFraction(@FloatRange(from = 0.0, to = 1.0) float fraction) {
        if( values == null || values.isEmpty() ) { return -1; }

        for( int pos = 0; pos < values.size() - 1; ++pos ) {
            TimeCell tc0 = values.get(pos);
            TimeCell tc1 = values.get(pos + 1);

            if( fraction >= tc0.position && fraction <= tc1.position ) {
                float posDelta = tc1.position - tc0.position;
                float posProgress = (fraction - tc0.position) / posDelta;
                int posPercents = Math.round(posProgress * 100);

                long timeDelta = tc1.timeMillis - tc0.timeMillis;
                return tc0.timeMillis + timeDelta * posPercents / 100;
            }
        }

        return -1;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Before layout the width is 0 and the label cannot be placed, so the label and the outer
        // notification are both skipped.
        if (this.seekBar.getWidth() == 0) {
            return;
        }
        labelText = getLabelForIndex(progress);
        updateLabel(progress);

        // Posting delays the outer callback until after the current pass, once the label is
        // already in place.
        post(new ProgressNotifier(this, seekBar, progress, fromUser));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Only the flag changes here; the current label stays until the next rebuild reads the
        // flag.
        labelVisible = false;

        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Unlike start, the existing label is shown at once rather than waiting for the next
        // progress change.
        labelVisible = true;

        if (progressLabel != null) {
            progressLabel.setVisibility(labelVisible ? VISIBLE : INVISIBLE);
        }

        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        externalListener = onSeekBarChangeListener;
    }

    @Deprecated
    private void setProgressLabels(List<String> labels) {

    }

    /**
     * When the value is unchanged the seek bar reports no change, so the label is rebuilt here
     * directly to pick up the new text.
     */
    public void setProgress(int progress) {
        String label = getLabelForIndex(progress);

        int oldProgress = seekBar.getProgress();

        setLabelAndProgress(label, progress);

        if (oldProgress == progress) {
            updateLabel(progress);
        }
    }

    /**
     * Step count is one less than the cell count; a null list throws at size().
     */
    public void setValues(List<TimeCell> values) {
        this.values = values;

        seekBar.setMax(this.values.size() - 1);

        alignLabelMargins();

        invalidate();
    }

    /**
     * The layout's tv_progress label is used only until the first updateLabel replaces it; the
     * badge section stays hidden until then.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_seekbar_with_label, this, true);

        progressLabel = (TextView) findViewById(R.id.tv_progress);

        seekBar = (SeekBar) findViewById(R.id.bar);
        seekBar.setOnSeekBarChangeListener(this);

        badgeSection = (ViewGroup) findViewById(R.id.badge_section);
        badgeSection.setVisibility(GONE);

        Drawable circle = ContextCompat.getDrawable(getContext(), R.drawable.ic_radar_thumb_circle);
        Drawable wrappedDrawable = DrawableCompat.wrap(circle);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.radar_progress_color));
        seekBar.setThumb(wrappedDrawable);
    }

    protected void setLabelAndProgress(String label, int progress) {
        labelText = label;
        seekBar.setProgress(progress);
    }

    public void startTracking() {
        onStartTrackingTouch(seekBar);
    }

    public void stopTracking() {
        onStopTrackingTouch(seekBar);
    }

    /**
     * Inverse of getTimeAtFraction: times 1000 and 3000 at positions 0.2 and 0.4 map time 1500 to
     * 0.2 + 0.2 * 0.25 = 0.25. Returns 0 when the list is empty or the time lies outside every
     * pair.
     */
    @FloatRange(from = 0.0, to = 1.0)
    public float getFractionForTime(long timeMillis) {
        if( values == null || values.isEmpty() ) { return 0; }

        for( int pos = 0; pos < values.size() - 1; ++pos ) {
            TimeCell tc0 = values.get(pos);
            TimeCell tc1 = values.get(pos + 1);

            if( timeMillis >= tc0.timeMillis && timeMillis <= tc1.timeMillis ) {
                long timeDelta = tc1.timeMillis - tc0.timeMillis;
                float timePercent = (float)(timeMillis - tc0.timeMillis) / (float)timeDelta;

                float positionDelta = tc1.position - tc0.position;

                return tc0.position + positionDelta * timePercent;
            }
        }

        return 0;
    }

    /**
     * The input is compared against absolute pixel positions from sumDp, not against a 0 to 1
     * value. It returns the first step whose position reaches the input, or the earlier step if
     * that one is closer. Step 0 and the last step are returned without the comparison, and 0 is
     * also returned when no step reaches the input.
     */
    public int getProgressForFraction(float fraction) {
        final int width = getAxisWidth();
        final int start = getAxisStart();
        final boolean rtl = DensityUtil.isRtl(SeekBarWithLabel.this);

        float prevProgress = DensityUtil.sumDp(rtl, start);
        for( int i = 0; i <= seekBar.getMax(); ++i ) {
            float progress = (float) i / (float)seekBar.getMax();
            int offset = Math.round(width * progress);
            int pixels = DensityUtil.sumDp(rtl, start, offset);

            float p = Math.abs(pixels);

            if( p >= fraction ) {
                if( i == seekBar.getMax() || i == 0 ) {
                    return i;
                }
                else {
                    float d0 = p - fraction;
                    float d1 = Math.abs(fraction - Math.abs(prevProgress));
                    // With steps at 120 and 220 and an input of 200, d0 is 20 and d1 is 80, so the
                    // later step wins.
                    if( d0 > d1 ) { return i - 1; }
                    return i;
                }
            }

            prevProgress = pixels;
        }

        return 0;
    }

    /**
     * Measures every label and sets each margin so that padding plus margin equals half the widest
     * label. A widest label of 80 px with 16 px padding gives a 24 px margin and an axis start of
     * 40, so a label centred on either end stays inside the view.
     */
    private void alignLabelMargins() {
        if( values == null || values.isEmpty() ) { return; }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tv = (TextView) inflater.inflate(R.layout.view_seekbar_label, this, false);

        int maxWidth = 0;
        for( int i = 0; i < values.size(); ++i) {
            TimeCell s = values.get(i);
            tv.setText(s.label);
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            maxWidth = Math.max(maxWidth, tv.getMeasuredWidth());
        }

        int halfTextWidth = maxWidth / 2;

        ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
        // Without margin params the bar keeps its margins and end labels may clip.
        if( layoutParams instanceof MarginLayoutParams ) {
            MarginLayoutParams mlp = (MarginLayoutParams) layoutParams;

            int paddingStart = ViewCompat.getPaddingStart(seekBar);
            int paddingEnd = ViewCompat.getPaddingEnd(seekBar);

            MarginLayoutParamsCompat.setMarginStart(mlp, halfTextWidth - paddingStart);
            MarginLayoutParamsCompat.setMarginEnd(mlp, halfTextWidth - paddingEnd);

            seekBar.setLayoutParams(mlp);
        }

        postInvalidate();
    }

    public String getLabelForIndex(int index) {
        // Falls back to the index digits when no values are set or the index is past the list; 7
        // with 5 cells gives "7".
        return values != null && index < values.size()? values.get(index).label : Integer.toString(index);

    }
}
