/*
 * Mutable float point; set and copyFrom overwrite both coordinates, copyFrom taking them from
 * another point.
 */
package app.display;

public class Point2 {

	public float x;
	public float y;

	public Point2() {
		x = 0.f;
		y = 0.f;
	}
	
	public Point2(float x_, float y_) {
		x = x_;
		y = y_;
	}
	
	public void set(float x_, float y_) {
		x = x_;
		y = y_;
	}

	public String toString() {
		return "x=" + x + ", y=" + y;
	}

	public void copyFrom(Point2 out) {
		x = out.x;
		y = out.y;
	}

}
