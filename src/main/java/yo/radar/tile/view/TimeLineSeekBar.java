/*
 * Lays out a seek bar with time labels beneath it and a row of weather icons, turning a list of
 * TimeCells into positioned label views. setValues stores the cells and marks a layout as pending.
 * The next onLayout calls computeLayout, which places fixed labels at the start, at the selected
 * pivot cell and at the end, fills the gaps with rounded intermediate times and works out pixel
 * positions. rebuildLabelViews inflates one TextView per label, plus a floating label for the
 * current progress that hides any labels it overlaps. Seek bar changes rebuild that label, and
 * changes, label clicks and seekToTouch are all forwarded to the ProgressChangeListener.
 */
package yo.radar.tile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.runtime.App;
import app.runtime.AppLog;
import app.collections.ListUtils;
import app.ui.widget.DensityUtil;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;

import yo.app.R;

public class TimeLineSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Mirrors SeekBar.OnSeekBarChangeListener; fromUser is also true for label clicks and
     * seekToTouch, not only for drags.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public static final String TAG = AppConstants.LOG_TAG + "::TimeLineSeekBar";
    /**
     * Package-private so SetProgressTask can reach it.
     */
    SeekBarWithLabel seekBar;
    private List<TimeCell> timePoints;
    /**
     * labels and itemPositions are parallel lists in the same order; a label view's tag is its
     * index into both.
     */
    private List<Label> labels;
    private List<ItemPosition> itemPositions;
    private int pivotLabelIndex;
    /**
     * Index in timePoints of the selected cell; updateProgressLabel checks it so the pivot time is
     * not shown twice.
     */
    private int pivotCellIndex;
    private TextView measureLabel;
    private TextView dayMeasureLabel;
    /**
     * Set by setValues and cleared once onLayout has run computeLayout.
     */
    private boolean layoutPending;
    /**
     * Offset passed to TimeUtil.gmtToLocal for every label time.
     */
    private float timeZone;
    private ViewGroup labelContainer;
    private ProgressChangeListener progressChangeListener;
    private WeatherCellsBar weatherBar;
    /**
     * 1 rounds intermediate label times to the nearest hour; any other value rounds them up to the
     * next half hour.
     */
    private int roundingMode = 1;
    /**
     * Floating label for the current progress, or null when progress sits on the first, last or
     * pivot cell.
     */
    private Label progressLabel;

    public TimeLineSeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public TimeLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(11)
    public TimeLineSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void refresh() {
        seekBar.startTracking();
    }

    public void reset() {
        seekBar.stopTracking();
    }

    public SeekBarWithLabel getSeekBar() {
        return seekBar;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public WeatherCellsBar getWeatheCellsBar() {
        return weatherBar;
    }

    @Override
    public void onClick(View view) {
        // Label views are the TextView children; the tag read here is the label index set in
        // rebuildLabelViews.
        if (view instanceof TextView) {
            // it is time point click
            Integer pickedTimePoint = (Integer) view.getTag();
            // Horizontal centre of the clicked label in container pixels, e.g. x 200 with width 80
            // gives 240; that pixel value is what goes to getProgressForFraction.
            int center = (int) ViewCompat.getX(view) + view.getWidth() / 2;
            int progress = seekBar.getProgressForFraction(center);
            DebugLog.verbose(TAG, "onClick: picked progress %d for timeline position %d", progress, pickedTimePoint.intValue());
            seekBar.setProgress(progress);
            // Reported as a user change followed by stop-tracking, so listeners see the click as a
            // completed drag.
            if (progressChangeListener != null) {
                progressChangeListener.onProgressChanged(seekBar.getSeekBar(), progress, true);
                progressChangeListener.onStopTrackingTouch(seekBar.getSeekBar());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Label positions are computed here, after super.onLayout, rather than in setValues, so
        // computeItemPosition reads the seek bar axis after the children have been laid out.
        if (!layoutPending && labelContainer.getChildCount() == 0) return;

        if (layoutPending) {
            computeLayout();
            layoutPending = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.verbose(TAG, "onProgressChanged: progress=%d, fromUser=%b", progress, fromUser);
        // The floating label is rebuilt before listeners hear of the change; timePoints must
        // already have been set by setValues, because progress is used as an index into it.
        updateProgressLabel(progress);
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        DebugLog.verbose(TAG, "onStartTrackingTouch: progress=%d", seekBar.getProgress());
        if (progressChangeListener != null) {
            progressChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DebugLog.verbose(TAG, "onStopTrackingTouch: progress=%d", seekBar.getProgress());
        if (progressChangeListener != null) {
            progressChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        // Negative values fail at once, but a valid value is applied later through the seek bar's
        // message queue, so reading progress straight after this call can still give the old
        // value.
        if (progress < 0) {
            throw new RuntimeException("Invalid progress value " + progress);
        }
        seekBar.post(new SetProgressTask(this, progress));
    }

    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    public void setRoundingMode(int roundingMode) {
        this.roundingMode = roundingMode;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Passes the cells to the bar, then defers label computation to the next onLayout through
     * layoutPending and requestLayout.
     */
    public void setValues(List<TimeCell> timePoints) {
        seekBar.setValues(timePoints);
        this.timePoints = timePoints;
        layoutPending = true;
        requestLayout();
    }

    /**
     * Moves the seek bar to the horizontal position of the given touch event.
     */
    public void seekToTouch(MotionEvent event) {
        // location[0] is the bar's left edge on screen, compared below with the touch's raw screen
        // x.
        int[] location = new int[2];
        seekBar.getSeekBar().getLocationOnScreen(location);
        int paddingLeft = seekBar.getSeekBar().getPaddingLeft();
        float rawX = event.getRawX();
        int position = 0;
        // A touch at or before the left edge plus padding clamps to the start: position 0 in
        // left-to-right, the full axis width in right-to-left.
        if (rawX <= location[0] + paddingLeft) {
            if (DensityUtil.isRtl(this)) {
                position = seekBar.getAxisWidth();
            }
        } else if (event.getRawX() >= location[0] + seekBar.getAxisWidth()) {
            if (!DensityUtil.isRtl(this)) {
                position = seekBar.getAxisWidth();
            }
        } else {
            // In right-to-left the distance is measured from the bar's right edge and comes out
            // negative, which Math.abs below corrects; e.g. a bar at screen x 100, 500 wide,
            // touched at 450 gives 450 - 600 = -150, so 150.
            if (DensityUtil.isRtl(this)) {
                location[0] += seekBar.getSeekBar().getWidth();
            }
            position = Math.round(event.getRawX()) - location[0];
        }
        int progress = seekBar.getProgressForFraction(Math.abs(position));
        seekBar.setProgress(progress);
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(seekBar.getSeekBar(), progress, true);
        }
    }

    /**
     * Called from every constructor; the inflated layout must contain seek_bar, time_line and
     * icons views of these types.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // add seekbar control
        inflater.inflate(R.layout.view_time_line_seekbar, this, true);
        seekBar = ((SeekBarWithLabel) findViewById(R.id.seek_bar));
        seekBar.setOnSeekBarChangeListener(this);
        labelContainer = (ViewGroup) findViewById(R.id.time_line);

        // add icon controls
        weatherBar = (WeatherCellsBar) findViewById(R.id.icons);
        // Gives the icon row the seek bar's horizontal padding so both rows share the same side
        // insets.
        weatherBar.setPadding(seekBar.getPaddingLeft(), 0, seekBar.getPaddingRight(), 0);

        // label views used only for measuring text width
        measureLabel = (TextView) inflater.inflate(R.layout.view_time_line_item, this, false);
        // Day labels use their own layout and so their own measuring view; computeItemPosition
        // picks one by Label.dayLabel.
        dayMeasureLabel = (TextView) inflater.inflate(R.layout.view_time_line_day_item, this, false);
    }

    /**
     * Throws away all label views and recreates them from labels and itemPositions; runs on every
     * progress change as well as after computeLayout.
     */
    private void rebuildLabelViews() {
        ViewGroup container = labelContainer;
        container.removeAllViews();
        // Before the first computeLayout, itemPositions is null and the container stays empty.
        if (itemPositions == null || itemPositions.isEmpty()) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ItemPosition progressLabelPosition = null;
        if (progressLabel != null) {
            // The progress label is added first and is measured again each time, because its text
            // changes with progress.
            progressLabelPosition = computeItemPosition(progressLabel);
            TextView textView = (TextView) inflater.inflate(R.layout.view_time_line_item, this, false);
            textView.setText(this.progressLabel.text);
            ViewCompat.setTranslationX(textView, progressLabelPosition.left);
            if (AppLog.debugEnabled) {
                textView.setBackgroundColor(0x55FF0000);
            }
            container.addView(textView);
        }
        // Gap in pixels that a fixed label must keep from the progress label to stay visible.
        int minSeparation = getContext().getResources().getDimensionPixelSize(R.dimen.base_content_margin);
        for (int i = 0; i < itemPositions.size(); i++) {
            ItemPosition itemPosition = itemPositions.get(i);

            // skip labels that overlap the progress label
            if (progressLabelPosition != null) {
                if (cellsOverlap(progressLabelPosition, itemPosition, minSeparation)) {
                    continue;
                }
            }
            TextView textView = (TextView) inflater.inflate(itemPosition.layoutId, this, false);
            textView.setText(labels.get(i).text);
            textView.setTag(i);
            // Views are placed by translationX from the container's origin rather than by layout
            // params.
            ViewCompat.setTranslationX(textView, itemPosition.left);
            container.addView(textView);
        }
    }

    /**
     * Treats left and width as start and end edges: true unless position1 ends more than
     * minSeparation before position2 starts or starts more than minSeparation after it ends. E.g.
     * position1 spanning 100 to 180 with separation 16 and position2 spanning 190 to 270: 196 is
     * not below 190 and 84 is not above 270, so they overlap.
     */
    private static boolean cellsOverlap(ItemPosition position1, ItemPosition position2, int minSeparation) {
        return !(position1.width + minSeparation < position2.left)
                && !(position1.left - minSeparation > position2.width);
    }

    private void updateProgressLabel(int progress) {
        // No floating label at the first, last or pivot cell, since fixed labels already show
        // those times. The fraction is progress over the last index, e.g. progress 3 with 7 points
        // gives 3 / 6 = 0.5.
        if (progress != 0 && progress != timePoints.size() - 1 && progress != pivotCellIndex) {
            TimeCell progressTimeCell = timePoints.get(progress);
            float fraction = (float) progress / (timePoints.size() - 1);
            progressLabel = new Label(fraction, seekBar.getLabelForProgress(), progressTimeCell, TimeUtil.gmtToLocal(progressTimeCell.timeMillis, timeZone));
        } else {
            progressLabel = null;
        }
        rebuildLabelViews();
    }

    /**
     * Measures labels and positions them according to fractions.
     */
    private void computeLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView seekBarLabel = (TextView) inflater.inflate(R.layout.view_seekbar_label, this, false);
        int minItemSep = getContext().getResources().getDimensionPixelSize(R.dimen.base_content_margin);
        // Built in local lists and then stored in the fields, replacing the previous set.
        List<Label> labels = new ArrayList<Label>();
        List<ItemPosition> itemPositions = new ArrayList<ItemPosition>();

        // first sweep labels with their fractions
        {
            // Three anchors first: the first cell at fraction 0, the pivot cell matched by
            // CellSelectedCondition at its own position, the last cell at 1; timePoints must not
            // be empty.
            TimeCell cell = timePoints.get(0);
            labels.add(new Label(0, cell.label, cell, TimeUtil.gmtToLocal(cell.timeMillis, timeZone)));
        }
        {
            pivotCellIndex = ListUtils.findIndex(timePoints, new CellSelectedCondition(this));
            TimeCell cell = timePoints.get(pivotCellIndex);
            labels.add(new Label(cell.position, cell.label, cell, TimeUtil.gmtToLocal(cell.timeMillis, timeZone)));
        }
        {
            TimeCell cell = timePoints.get(timePoints.size() - 1);
            labels.add(new Label(1, cell.label, cell, TimeUtil.gmtToLocal(cell.timeMillis, timeZone)));
        }
        Label startLabel = labels.get(0);
        Label betweenLabel = labels.get(1);
        Label endLabel = labels.get(2);

        // Stored before intermediates are inserted; the same list object receives them, so the
        // field ends up with the full set.
        this.labels = labels;

        // insert extra labels
        measureLabel.setText("99:99 AM");
        measureLabel.measure(0, 0);
        int labelSpacing = measureLabel.getMeasuredWidth() + minItemSep;
        {
            ItemPosition startItemPosition = computeItemPosition(startLabel);
            ItemPosition betweenItemPosition = computeItemPosition(betweenLabel);
            // Free space from the end of the start label to the left of the pivot label, divided
            // by the slot, e.g. a 300 px gap with 90 px slots gives 3 labels; a gap smaller than
            // one slot adds none.
            int capacity = Math.round(Math.abs(betweenItemPosition.left - startItemPosition.width)) / labelSpacing;
            if (capacity > 0) {
                addIntermediateLabels(labels, capacity, startLabel, betweenLabel);
            }
        }
        {
            // Pivot position is measured again here; this gap runs from the end of the pivot label
            // to the start of the end label.
            ItemPosition betweenItemPosition = computeItemPosition(betweenLabel);
            ItemPosition endItemPosition = computeItemPosition(endLabel);
            int capacity = Math.round(Math.abs(endItemPosition.left - betweenItemPosition.width)) / labelSpacing;
            if (capacity > 0) {
                addIntermediateLabels(labels, capacity, betweenLabel, endLabel);
            }
        }

        itemPositions.clear();
        // Positions are computed in list order, so itemPositions index i matches labels index i.
        for (Label label : labels) {
            ItemPosition itemPosition = computeItemPosition(label);
            itemPositions.add(itemPosition);
        }
        this.itemPositions = itemPositions;
        pivotLabelIndex = ListUtils.findIndex(this.labels, new LabelVisibleCondition(this));
        rebuildLabelViews();
    }

    /**
     * Measures the label with an unattached TextView under an unspecified (0) measure spec and
     * centres it on its point along the axis. Fractions of exactly 0 and 1 use the axis start and
     * end directly. Middle case: fraction 0.5 on a 600 px axis gives offset 300, and an 80 px
     * label adds -40.
     */
    private ItemPosition computeItemPosition(Label label) {
        TextView textView = measureLabel;
        if (label.dayLabel) {
            textView = dayMeasureLabel;
        }
        textView.setText(label.text);
        textView.measure(0, 0);
        int itemWidth = textView.getMeasuredWidth();
        int itemHalfWidth = itemWidth / 2;
        int barStart = seekBar.getAxisStart();
        int barWidth = seekBar.getAxisWidth();
        int left;
        if (label.fraction == 0) {
            left = DensityUtil.sumDp(DensityUtil.isRtl(this), barStart, -itemHalfWidth);
        } else if (label.fraction == 1) {
            left = DensityUtil.sumDp(DensityUtil.isRtl(this), barStart, barWidth, -itemHalfWidth);
        } else {
            int offset = Math.round(label.fraction * barWidth);
            left = DensityUtil.sumDp(DensityUtil.isRtl(this), barStart, offset, -itemHalfWidth);
        }
        ItemPosition itemPosition = new ItemPosition();
        itemPosition.left = left;
        // width comes from DensityUtil.mirrorDp of the left edge and measured width; cellsOverlap
        // and computeLayout use it as the item's far edge.
        itemPosition.width = DensityUtil.mirrorDp(DensityUtil.isRtl(this), Math.abs(itemPosition.left), itemWidth);
        if (label.dayLabel) {
            itemPosition.layoutId = R.layout.view_time_line_day_item;
        } else {
            itemPosition.layoutId = R.layout.view_time_line_item;
        }
        return itemPosition;
    }

    /**
     * Places capacity labels at equal steps between the two anchors' cell positions, e.g.
     * positions 0 and 0.4 with capacity 3 give step 0.1 and fractions 0.1, 0.2, 0.3. Both anchors
     * must carry a TimeCell, because cell.position is read.
     */
    private void addIntermediateLabels(List<Label> labels, int capacity, Label startLabel, Label betweenLabel) {
        float startFraction = startLabel.cell.position;
        float endFraction = betweenLabel.cell.position;
        float fractionStep = (endFraction - startFraction) / (capacity + 1);
        // UTC calendar reused for the hour rounding in mode 1.
        Calendar startRoundTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        for (int i = 1; i <= capacity; i++) {
            float fraction = startFraction + i * fractionStep;
            long timeMillis = seekBar.getTimeAtFraction(fraction);
            String value;
            long cellTimeMillis;
            if (roundingMode == 1) {
                // round to the nearest full hour
                startRoundTime.setTimeInMillis(timeMillis);
                int minute = startRoundTime.get(Calendar.MINUTE);
                startRoundTime.set(Calendar.MINUTE, 0);
                // E.g. 14:40 becomes 15:00 and 14:30 becomes 14:00; the fraction stays at the
                // evenly spaced point.
                if (minute > 30) {
                    startRoundTime.add(Calendar.HOUR, 1);
                }
                cellTimeMillis = TimeUtil.gmtToLocal(startRoundTime.getTimeInMillis(), timeZone);
            } else {
                // round up to the next half hour
                int minute = TimeUtil.getMinute(timeMillis);
                // E.g. minute 10 adds 20 minutes to reach :30 and minute 45 adds 15 to reach the
                // next hour; minutes 0 and 30 are kept, and the fraction is recomputed for the new
                // time.
                if (minute > 0 && minute < 30) {
                    timeMillis += TimeUnit.MINUTES.toMillis(30 - minute);
                    fraction = seekBar.getFractionForTime(timeMillis);
                } else if (minute > 30 && minute < 60) {
                    timeMillis += TimeUnit.MINUTES.toMillis(60 - minute);
                    fraction = seekBar.getFractionForTime(timeMillis);
                }
                cellTimeMillis = TimeUtil.gmtToLocal(timeMillis, timeZone);
            }
            value = formatTime(cellTimeMillis);
            // Inserting at the anchor's current index puts each new label just before it, so the
            // labels stay in ascending order.
            labels.add(labels.indexOf(betweenLabel), new Label(fraction, value, cellTimeMillis));
        }
    }

    /**
     * In 12-hour mode a time on the full hour uses the hour-only format; every other case uses
     * formatTime with both flags false.
     */
    public static final String formatTime(long timeMillis) {
        TimeFormatter timeFormatter = App.getInstance().getTimeFormatter();
        if (!timeFormatter.is24Hour() && TimeUtil.getMinute(timeMillis) == 0) {
            return timeFormatter.formatHour(timeMillis);
        } else {
            return timeFormatter.formatTime(timeMillis, false, false);
        }
    }

    /**
     * Label text with its fraction on the time line.
     */
    static class Label {
        /**
         * Position along the axis, 0 at the start and 1 at the end; computeItemPosition handles
         * exactly 0 and 1 separately.
         */
        public float fraction;
        public String text;
        public long timeMillis;
        public boolean dayLabel;
        /**
         * Null for labels created by addIntermediateLabels.
         */
        @Nullable
        public TimeCell cell;

        public Label(float fraction, String text, long timeMillis) {
            this(fraction, text, null, timeMillis);
        }

        public Label(float fraction, String text, @Nullable TimeCell cell, long timeMillis) {
            this.fraction = fraction;
            this.text = text;
            this.cell = cell;
            this.timeMillis = timeMillis;
        }
    }

    /**
     * Stores information about label/label view position.
     */
    private static class ItemPosition {
        /**
         * Layout inflated for the label view, chosen by Label.dayLabel.
         */
        public int layoutId;
        /**
         * Horizontal start, applied as translationX.
         */
        public float left;
        public float width;
    }
}
