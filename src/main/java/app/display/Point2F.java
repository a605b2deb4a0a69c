/*
 * Mutable pair of float coordinates, starting at the origin by default.
 */
package app.display;

public class Point2F {
	public float x;
	public float y;

	public Point2F() {
		this.x = 0;
		this.y = 0;
	}

	public Point2F(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
