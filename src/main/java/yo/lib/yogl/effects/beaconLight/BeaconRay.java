/*
 * Places the four vertices of a ray quad as a perspective trapezoid whose far end swings around a
 * circle of radius myRayLength. Each setter stores its value and calls update, which projects the
 * current angle and sizes through getVertexPositions and writes the result to the quad.
 */
package yo.lib.yogl.effects.beaconLight;

import app.display.TexturedQuad;
import app.runtime.AppLog;

public class BeaconRay {

	private TexturedQuad myImage;
	/**
	 * BeaconLight.setVectorScale writes this field directly, so a new value only shows at the next
	 * update.
	 */
	public float vectorScale = 1f;
	private float myRayLength = 400;
	private float myRayFarHeight = 70;
	private float myRayNearHeight = 5;
	private float myAngle = 0;

	public BeaconRay(TexturedQuad image) {
		myImage = image;
	}

	/**
	 * Returns {far x, near top, near bottom, far bottom, far top}; at angle 90 with r 400 and
	 * heights 5 and 70, Z is 800, far x is -250 and the far end spans ±21.875.
	 */
	public static float[] getVertexPositions(float angle, float r, float d1,
			float d2) {
		double a = (float) ((-angle - 90) * Math.PI / 180);

		double xOffset = (float) (Math.cos(a) * r);
		double yOffset = Math.sin(a) * r;

		float p1z = 100f;

		final float fov = 500f;
		// Perspective divisor for the far end of the ray.
		float Z = (float) (yOffset + p1z + 200f) + fov;

		float p1x0 = 0;
		float p2x0 = (float) xOffset * fov / Z;
		float d1_2 = d1 / 2;
		float d2_2 = d2 / 2;
		// The near end lies at zero depth, so it is scaled by fov / fov.
		float p1y0 = (d1_2 + p1x0) * fov / fov;
		float p2y0 = (p1x0 - d1_2) * fov / fov;
		float p3y0 = (p1x0 - d2_2) * fov / Z;
		float p4y0 = (d2_2 + p1x0) * fov / Z;

		float[] vector = { p2x0, p1y0, p2y0, p3y0, p4y0 };
		return vector;
	}

	public void setAngle(float angle) {
		myAngle = angle;
		update();
	}

	public void setRayFarHeight(float rayFarHeight) {
		myRayFarHeight = rayFarHeight;
		update();
	}

	public void setRayLength(float rayLength) {
		myRayLength = rayLength;
		update();
	}

	public void setRayNearHeight(float rayNearHeight) {
		myRayNearHeight = rayNearHeight;
		update();
	}

	protected void update() {

		if (myImage == null) {
			AppLog.error("BeaconRay, myImage missing");
			return;
		}

		float[] p = BeaconRay.getVertexPositions(myAngle, myRayLength,
				myRayNearHeight, myRayFarHeight);
		// Hidden when the far end projects within 2 units of the lamp, as happens near angles 0
		// and 180.
		myImage.setVisible(Math.abs(p[0]) > 2);
		myImage.setVertexPosition(0, 0 * vectorScale + 0, (p[2] + 24) * vectorScale);
		myImage.setVertexPosition(1, (p[0] + 0) * vectorScale, (p[3] + 24) * vectorScale);
		myImage.setVertexPosition(2, (p[0] + 0) * vectorScale, (p[4] + 24) * vectorScale);
		myImage.setVertexPosition(3, 0 * vectorScale + 0, (p[1] + 24) * vectorScale);

	}
}
