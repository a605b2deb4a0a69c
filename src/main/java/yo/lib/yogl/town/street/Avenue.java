/*
 * Represents a road that also carries a width at each end, and gives the x position at a depth z
 * by interpolating between the ends, optionally moved a quarter width to either side.
 */
package yo.lib.yogl.town.street;

import java.util.List;

public class Avenue extends Road {
	public List<StreetLocation> pois;
	public float width1 = 0;
	public float width2 = 0;

	public Avenue(float x1, float z1, float width1, float width2, float x2, float z2) {
		super(x1, z1, x2, z2);
		this.width1 = width1;
		this.width2 = width2;
	}

	public float getXForZ(float z) {
		return getXForZ(z, -1);
	}

	public float getXForZ(float z, int alignment) {
		float x1 = this.x1;
		float x2 = this.x2;
		if (alignment == 4) {
			x1 -= width1 / 4;
			x2 -= width2 / 4;
		}
		else if (alignment == 3) {
			x1 += width1 / 4;
			x2 += width2 / 4;
		}
		// Linear interpolation: with x1 0, x2 10, z1 0 and z2 20, z 5 gives 2.5; equal z1 and z2
		// divide by zero in float arithmetic.
		float x = x1 + (z - z1) * (x2 - x1) / (z2 - z1);
		return x;
	}
}
