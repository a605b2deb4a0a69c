/*
 * Registers itself as the accelerometer listener between start and stop. On each reading it
 * divides the x and y axes by standard gravity, clamps them to the unit range and updates one
 * shared Point2 in place.
 */
package yo.host.parallax;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.display.Point2;
import app.runtime.event.Signal;

/**
 * The device's tilt as a parallax offset: x and y in -1..1, from the gravity the accelerometer
 * reads. onChange fires with each new reading while started.
 */
public class ParallaxSource implements SensorEventListener {
	public final Signal onChange = new Signal();
	private final Point2 offset = new Point2();
	private final SensorManager sensorManager;

	public ParallaxSource(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public Point2 getParallaxOffset() {
		return offset;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no registration, so the offset keeps its initial
		// values and onChange never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float g = SensorManager.GRAVITY_EARTH;
		// 4.9 m/s² gives about 0.5, and readings beyond g, such as from shaking, clamp to ±1.
		offset.x = Math.max(-1f, Math.min(1f, event.values[0] / g));
		offset.y = Math.max(-1f, Math.min(1f, event.values[1] / g));
		onChange.dispatch(null);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
