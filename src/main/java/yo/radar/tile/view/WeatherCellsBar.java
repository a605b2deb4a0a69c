/*
 * Custom ViewGroup that shows one row of weather icons, one ImageView per WeatherCell.
 * setWeatherCells replaces all children and requests layout. onLayout then gives child i a slot
 * cellWidth plus cellHorizontalPadding wide and cellWidth tall, after a leading spacer, running
 * from the right edge in right-to-left layouts. The bar's height is always cellWidth.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.runtime.AppLog;
import app.ui.widget.DensityUtil;

import java.util.Collections;
import java.util.List;

import yo.app.R;

public class WeatherCellsBar extends ViewGroup {

    /**
     * Size in pixels of each icon slot, used as both the slot width and the bar height.
     */
    private int cellWidth = 48;
    private List<WeatherCell> cells = Collections.emptyList();
    private int cellHorizontalPadding;

    public WeatherCellsBar(Context context) {
        this(context, null, 0);
    }

    public WeatherCellsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherCellsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCellHorizontalPadding() {
        return cellHorizontalPadding;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spacerWidth = getResources().getDimensionPixelSize(R.dimen.double_content_margin);

        int start = 0;
        if (DensityUtil.isRtl(this)) {
            start += (r - l); // full view width
        }
        start += DensityUtil.sumDp(DensityUtil.isRtl(this), spacerWidth);

        int top = getPaddingTop();
        final int count = getChildCount();

        if (count == 0) {
            return;
        }

        if (cells.isEmpty()) {
            return;
        }

        // Each child gets half the cell padding on both sides, e.g. 10 gives 5.
        int horizontalPadding = Math.round(cellHorizontalPadding / 2);

        // Relies on there being one child per cell, which setWeatherCells ensures.
        for (int i = 0; i < cells.size(); i++) {
            View child = getChildAt(i);
            int cellEnd = DensityUtil.sumDp(DensityUtil.isRtl(this), cellWidth, cellHorizontalPadding) + start;
            // In right-to-left the swap orders the edges for child.layout and also leaves start at
            // the cell's far edge, where the next cell begins; left-to-right advances start after
            // layout instead.
            if (DensityUtil.isRtl(this)) {
                int tmp = cellEnd;
                cellEnd = start;
                start = tmp;
            }
            child.layout(start, top, cellEnd, top + cellWidth);
            // apply horizontal cell padding
            child.setPadding(horizontalPadding, child.getPaddingTop(), horizontalPadding, child.getPaddingBottom());
            if (!DensityUtil.isRtl(this)) {
                start = cellEnd;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers.
        int w = MeasureSpec.getSize(widthMeasureSpec);

        int h = cellWidth;
        setMeasuredDimension(w, h);
    }

    public void setCellHorizontalPadding(int padding) {
        cellHorizontalPadding = padding;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setWeatherCells(List<WeatherCell> weatherCells) {
        cells = weatherCells;
        removeAllViews();
        // A null or empty list leaves the bar with no children, so onLayout returns before reading
        // cells.
        if (weatherCells == null || weatherCells.isEmpty()) {
            return;
        }

        for (int i = 0; i < weatherCells.size(); i++) {
            ImageView iconView = new ImageView(getContext());
            iconView.setColorFilter(Color.WHITE);
            iconView.setImageResource(weatherCells.get(i).iconRes);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (AppLog.debugEnabled && weatherCells.get(i).highlighted) {
                iconView.setBackgroundColor(0x5500FF00);
            }
            addView(iconView);
        }
        invalidate();
        requestLayout();
    }

}
