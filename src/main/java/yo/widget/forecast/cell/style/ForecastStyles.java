/*
 * Turns CellData into an immutable background-colour and opacity pair; ForecastBuilder asks for
 * the normal style for its day and header cells.
 */
package yo.widget.forecast.cell.style;

import yo.widget.forecast.cell.CellData;

/**
 * Cell colours of the forecast views, from the widget's settings.
 */
public class ForecastStyles {
	/**
	 * Background colour and opacity (0..1) of a cell.
	 */
	public static class ForecastStyle {
		public final int backgroundColor;
		public final float alpha;

		public ForecastStyle(int backgroundColor, float alpha) {
			this.backgroundColor = backgroundColor;
			this.alpha = alpha;
		}
	}

	/**
	 * The settings' background colour and opacity; the alternate style (cells below a clock) is
	 * one and a half times as opaque, so the clock stands out.
	 */
	public static ForecastStyle getStyle(CellData data, boolean alternate) {
		float alpha = data.value;
		// 0.4 becomes 0.6, while 0.8 gives 1.2 and is capped at 1.
		if (alternate) alpha = Math.min(1, alpha * 1.5f);
		// dayNumber is passed as the background colour and value as the opacity.
		return new ForecastStyle(data.dayNumber, alpha);
	}
}
