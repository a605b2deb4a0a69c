/*
 * A horizontal bar inflated from a layout that holds the play button and a timeline seek bar, and
 * widens the seek bar's touch target. When interceptEnabled is true, a down that lands in a margin
 * around the slider track is intercepted and dragging is set. The framework then routes the rest
 * of that gesture to this view's own onTouch, registered on itself in initViews. onTouch moves the
 * TimeLineSeekBar to the touch on down and move, and resets it on up. Touches directly on the
 * slider itself fall outside the margin test and reach the seek bar unchanged.
 */
package yo.radar.tile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import yo.app.R;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

public class RadarTimeControlBar extends LinearLayout implements View.OnTouchListener {

    public static final String tag = AppConstants.TAG_PREFIX + "::RadarTimeControlBar";

    /**
     * Set only by an intercepted down; cleared on up and on every down that is not intercepted.
     */
    private boolean dragging = false;
    /**
     * While false, onInterceptTouchEvent returns false at once and this bar never takes a gesture.
     */
    private boolean interceptEnabled = false;
    private RadarPlayButton playButton;
    private TimeLineSeekBar seekBar;
    private ViewGroup seekBarSection;

    /**
     * This constructor runs initViews, like the others, so the child fields are set.
     */
    public RadarTimeControlBar(Context context) {
        super(context);
        initViews();
    }

    public RadarTimeControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(11)
    public RadarTimeControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.view_radar_time_control_bar, this, true);
        playButton = (RadarPlayButton) findViewById(R.id.btn_action);
        seekBar = (TimeLineSeekBar) findViewById(R.id.sb_current_time);
        seekBarSection = (ViewGroup) findViewById(R.id.seek_bar_section);
        setOnTouchListener(this);
    }

    public RadarPlayButton getPlayButton() {
        return playButton;
    }

    public TimeLineSeekBar getSeekBar() {
        return seekBar;
    }

    public ViewGroup getSeekBarSection() {
        return seekBarSection;
    }

    /**
     * Builds the slider rectangle in screen coordinates: the left edge is the seek bar's screen x
     * plus its left padding, the right edge adds the axis width, and top and bottom are its screen
     * y plus top padding plus its height. For example, a seek bar at screen x 100 with padding 16
     * and an axis width of 400 spans 116 to 516. A hit lies above or below that rectangle within
     * the slider's span, or left or right of it within the seek bar section. A point inside the
     * rectangle matches none of the four tests.
     */
    private boolean isTouchInSeekBarArea(MotionEvent e) {
        final SeekBar actualSeekBar = seekBar.getSeekBar().getSeekBar();

        // compute location of this view on screen
        int[] thisScreenLocation = new int[2];
        getLocationOnScreen(thisScreenLocation);

        // compute location of seek bar on screen
        int[] seekBarScreenLocation = new int[2];
        actualSeekBar.getLocationOnScreen(seekBarScreenLocation);

        float sliderLeft = seekBarScreenLocation[0] + actualSeekBar.getPaddingLeft();
        float sliderRight = sliderLeft + seekBar.getSeekBar().getAxisWidth();
        float sliderTop = seekBarScreenLocation[1] + actualSeekBar.getPaddingTop();
        float sliderBottom = sliderTop + actualSeekBar.getHeight();

        // ABOVE the seek bar inside the bar
        boolean aboveTheSlider =
                e.getRawY() < sliderTop && e.getRawY() > thisScreenLocation[1];
        boolean xInBetweenSlidersExtents = e.getX() > sliderLeft && e.getX() < sliderRight;
        boolean belowTheSlider = e.getRawY() > sliderBottom
                && e.getRawY() < sliderTop + getHeight();


        // compute location of SEEK BAR SECTION hit test must has some room to spare around the actual slider
        int[] seekBarSectionScreenLocation = new int[2];
        seekBarSection.getLocationOnScreen(seekBarSectionScreenLocation);

        boolean beforeTheSlider = e.getRawX() <= sliderLeft && e.getRawX() >= seekBarSectionScreenLocation[0];
        boolean afterTheSlider = e.getRawX() >= sliderRight
                && e.getRawX() <= (float) seekBarSectionScreenLocation[0] + seekBarSection.getWidth();
        boolean yInBetweenLines = e.getRawY() >= seekBarSectionScreenLocation[1]
                && e.getRawY() <= (float) seekBarSectionScreenLocation[1] + seekBarSection.getHeight();

        // && binds tighter than ||, so each side band is paired with its own extent check.
        return aboveTheSlider && xInBetweenSlidersExtents
                || belowTheSlider && xInBetweenSlidersExtents
                || beforeTheSlider && yInBetweenLines
                || afterTheSlider && yInBetweenLines;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false lets children handle the touch normally.
        if (!interceptEnabled) { return false; }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true makes the framework send the rest of this gesture to onTouch
                // rather than to the children.
                if (isTouchInSeekBarArea(e)) {
                    DebugLog.verbose(tag, "onInterceptTouchEvent: intercepting action=%d", e.getAction());
                    dragging = true;
                    return true;
                }
            } break;
            case MotionEvent.ACTION_UP: {
                dragging = false;
            } break;
        }

        // Any event that did not start an intercept ends up here, so dragging stays true only
        // after a down inside the margin.
        dragging = false;

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Only gestures started by an intercepted down are handled; other touches on the bar are
        // ignored.
        if (!dragging) { return false; }

        // Events that wander outside the margin are not consumed, but an up there still ends the
        // drag below.
        if (isTouchInSeekBarArea(e)) {
            // touch inside the slider area
            DebugLog.verbose(tag, "onTouch: action=%d", e.getAction());

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    seekBar.refresh();
                    seekBar.seekToTouch(e);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    // update slider position
                    // update seek bar current time label
                    seekBar.seekToTouch(e);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    dragging = false;
                    seekBar.reset();
                    return true;
                }
            }
        }
        // Ends the drag even when the finger lifts outside the area, so the seek bar is never left
        // in its dragging state.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            seekBar.reset();
        }
        return false;
    }

    /**
     * GONE rather than INVISIBLE also releases the button's space in the row.
     */
    public void setPlayVisible(boolean isVisible) {
        int visibility = View.GONE;
        if (isVisible) { visibility = View.VISIBLE; }
        playButton.setVisibility(visibility);
    }
}
