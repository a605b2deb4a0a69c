package app.geometry;

public class PolygonUtils {
	public PolygonUtils() {
	}

	// Even-odd test: points holds x,y pairs, every edge crossed left of the point toggles the result.
	public static boolean isInsidePolygon(double x, double y, double[] points) {
		// Two doubles per vertex, so a trailing odd value is ignored; j starts at the last vertex
		// to close the polygon.
		int n = points.length / 2;
		boolean inside = false;
		int x1, y1, x2, y2;

		for (int i = 0, j = n - 1; i < n; j = i++) {
			x1 = i * 2;
			y1 = i * 2 + 1;

			x2 = j * 2;
			y2 = j * 2 + 1;

			if (((points[y1] < y) && (points[y2] >= y))
					|| ((points[y2] < y) && (points[y1] >= y))) {
				if ((points[x1] <= x) || (points[x2] <= x)) {
					// Only reached when the edge straddles y, so the y difference in the divisor
					// is never zero.
					if (points[x1] + (y - points[y1]) / (points[y2] - points[y1]) * (points[x2] - points[x1]) < x) {
						inside = !inside;
					}
				}
			}
		}

		return inside;
	}
}
