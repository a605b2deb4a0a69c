/*
 * Point-in-land test against a polyline kept as a flat array of x, y pairs.
 */
package yo.lib.yogl.stage.landscape;

import app.display.Point2;

/**
 * Outline of the land against the sky: a polyline of (x, y) pairs with x ascending, in the land's
 * 960x720 design space. A point below the line (greater y) is covered by the land.
 */
public class SkyLine {
	private final float[] myPoints;

	public SkyLine(float[] points) {
		if (points.length < 4 || points.length % 2 != 0) throw new IllegalArgumentException("at least two (x, y) pairs expected");
		myPoints = points;
	}

	/**
	 * Outside the line's x range the nearest end point's y is used.
	 */
	public boolean isCovered(Point2 p) {
		float[] a = myPoints;
		int n = a.length / 2;
		float lineY;
		if (p.x <= a[0]) lineY = a[1];
		else if (p.x >= a[(n - 1) * 2]) lineY = a[(n - 1) * 2 + 1];
		else {
			int i = 1;
			while (a[i * 2] < p.x) i++;
			float x1 = a[(i - 1) * 2], y1 = a[(i - 1) * 2 + 1];
			float x2 = a[i * 2], y2 = a[i * 2 + 1];
			// For example, pairs (0, 100) and (100, 200) with p.x 50 give lineY 150, so a p.y of
			// 160 is covered. When both x values are equal, the later y is used.
			lineY = x2 == x1 ? y2 : y1 + (y2 - y1) * (p.x - x1) / (x2 - x1);
		}
		return p.y >= lineY;
	}
}
