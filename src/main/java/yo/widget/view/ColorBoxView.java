/*
 * Draws a rectangle filling the whole view, white by default, outlined by a 1 dp black stroke.
 * Every constructor creates both paints. setColor changes the fill and redraws, and onSizeChanged
 * keeps the bounds matched to the view's size.
 */
package yo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.widget.DensityUtil;

public class ColorBoxView extends View {
	private Paint framePaint;
	private Paint fillPaint;

	private Rect bounds;

	public ColorBoxView(Context context) {
		super(context);
		initPaints();
	}

	public ColorBoxView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}


	public ColorBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}


	private void initPaints() {
		Paint fr = new Paint();
		fr.setStyle(Paint.Style.STROKE);
		fr.setColor(Color.BLACK);
		fr.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));

		this.framePaint = fr;

		Paint fill = new Paint();
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.WHITE);

		this.fillPaint = fill;

		// Bounds stay empty until the first size change, so an earlier draw paints nothing.
		this.bounds = new Rect(0, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(bounds, fillPaint);
		// The fill is drawn before the frame so the outline stays on top.
		canvas.drawRect(bounds, framePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.bounds = new Rect(0, 0, w, h);
	}

	public void setColor(int color) {
		this.fillPaint.setColor(color);
		invalidate();
	}

	public void setFrameColor(int color) {
		// Unlike setColor this does not call invalidate, so the new frame color shows only on the
		// next redraw.
		this.framePaint.setColor(color);
	}
}
