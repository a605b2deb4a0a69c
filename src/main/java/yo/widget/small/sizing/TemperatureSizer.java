/*
 * Picks a temperature font size in sp that fits a given pixel width. Set maxWidth and temperature,
 * call computeTextSize, then read getTextSize; a zero or negative width yields the maximum size.
 */
package yo.widget.small.sizing;

import android.content.Context;

import app.runtime.App;
import app.ui.widget.DensityUtil;
import yo.app.R;
import yo.widget.clock.text.MeasuredTextView;

public class TemperatureSizer {
	private int computedSize;

	private Context context;

	private final MeasuredTextView textPainter;

	public int maxWidth;

	public String temperature;

	public TemperatureSizer() {
		context = App.getInstance().getContext();
		textPainter = new MeasuredTextView(context);
	}

	public void computeTextSize() {
		int maxSizePx = context.getResources()
				.getDimensionPixelSize(R.dimen.mini_widget_temperature_max_font_size);

		if (maxWidth <= 0) {
			computedSize = DensityUtil.pxToSp(context, maxSizePx);
			return;
		}

		int padding = context.getResources().getDimensionPixelSize(R.dimen.half_content_margin);
		int occupiedWidth = padding + 0; // padding
		occupiedWidth += context.getResources().getDimensionPixelSize(R.dimen.mini_widget_icon_size); // icon
		occupiedWidth += padding; // padding
		textPainter.textSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_temperature_max_font_size);
		// The text is measured at the maximum font size; the other terms are three paddings and
		// the icon width.
		occupiedWidth += textPainter.measureText(temperature); // text
		occupiedWidth += padding;


		// Example: with maxWidth 200 px and occupiedWidth 230 px the overflow is 30 px, so the
		// font shrinks by 30 px plus one padding, but never below the minimum size.
		if (occupiedWidth > maxWidth) {
			int decrement = Math.abs(maxWidth - occupiedWidth);

			int minSize = context.getResources().getDimensionPixelSize(R.dimen.mini_widget_temperature_min_font_size);
			textPainter.textSize = Math.max(textPainter.textSize - (decrement + padding), minSize);
		}
		computedSize = DensityUtil.pxToSp(context, textPainter.textSize);
	}

	public int getTextSize() {
		return computedSize;
	}
}
