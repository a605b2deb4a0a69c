/*
 * Represents a segment between two mutable points. NaN coordinates are replaced with zero at
 * construction, and the deltas, length and direction angle are derived from the endpoints on every
 * call.
 */
package app.geometry;

import app.display.Point2;

public class Segment {
	public Point2 start;
	public Point2 end;

	public Segment(float x1, float y1, float x2, float y2) {
		// NaN becomes 0 only here; setStart and setEnd store values as given.
		x1 = Float.isNaN(x1) ? 0 : x1;
		y1 = Float.isNaN(y1) ? 0 : y1;
		x2 = Float.isNaN(x2) ? 0 : x2;
		y2 = Float.isNaN(y2) ? 0 : y2;

		this.start = new Point2(x1, y1);
		this.end = new Point2(x2, y2);
	}

	public void setEnd(float x, float y) {
		this.end.x = x;
		this.end.y = y;
	}

	public void setStart(float x, float y) {
		this.start.x = x;
		this.start.y = y;
	}

	public float getDeltaY() {
		return this.end.y - this.start.y;
	}

	public float getLength() {
		float dx = this.getDeltaX();
		float dy = this.getDeltaY();

		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public String toString() {
		return "start=" + this.start + ", end=" + this.end;
	}

	public float getAngle() {
		float dx = this.getDeltaX();
		float dy = this.getDeltaY();

		final float length = this.getLength();

		// Returns degrees in (-180, 180]; for example, start (0,0) and end (0,1) give 90. A
		// zero-length segment divides 0 by 0 and yields NaN.
		return (float) (Math.atan2(dy / length, dx / length) * 180 / Math.PI);
	}

	public float getDeltaX() {
		return this.end.x - this.start.x;
	}
}
