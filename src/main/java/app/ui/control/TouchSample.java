/*
 * A plain holder: the constructor sets the time and the point, while dx and dt stay 0 until
 * something sets them.
 */
package app.ui.control;

import app.display.Point2;

/**
 * One touch position with its time, and how far and how long after the previous sample it came.
 */
public class TouchSample {

	public long timestamp;
	public Point2 point;
	public float dx;
	public long dt;

	public TouchSample(long timestamp, Point2 point) {
		this.timestamp = timestamp;
		this.point = point;
	}

}
