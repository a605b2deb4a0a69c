/*
 * Wraps a flat array of x,y coordinate pairs as a polygon. It computes its axis-aligned bounding
 * box once, on the first request, and caches it. Containment tests go to the even-odd routine in
 * PolygonUtils.
 */
package app.geometry;

import app.display.Rectangle;

public class Polygon {

	public double[] points;
	private Rectangle bounds = null;

	public Polygon(double[] points) {
		this.points = points;
	}

	public Rectangle getBounds() {
		if (this.bounds == null) {
			// An odd trailing value is ignored. The box grows point by point: (2,3) then (0,5)
			// gives x=0, width=2, y=3, height=2. With no points the bounds stay null.
			int n = (int) (points.length / 2.0F);
			double x, y;

			for (int i = 0; i < n; i++) {
				x = points[i * 2];
				y = points[i * 2 + 1];

				if (this.bounds == null) {
					this.bounds = new Rectangle((float) x, (float) y, 0, 0);
				} else {
					Rectangle b = this.bounds;
					if (x < b.x) {
						b.width += (b.x - x);
						b.x = (float) x;
					}

					if (y < b.y) {
						b.height += (b.y - y);
						b.y = (float) y;
					}

					if (x > b.x + b.width) {
						b.width = (float) (x - b.x);
					}

					if (y > b.y + b.height) {
						b.height = (float) (y - b.y);
					}
				}
			}
		}

		return this.bounds;
	}

	public boolean contains(double x, double y) {
		return PolygonUtils.isInsidePolygon(x, y, this.points);
	}

}
