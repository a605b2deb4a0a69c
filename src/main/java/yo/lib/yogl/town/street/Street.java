/*
 * A road that can pick random points inside its x and z range.
 */
package yo.lib.yogl.town.street;

public class Street extends Road {

	public Street(float x1, float x2, float z1) {
		this(x1, x2, z1, Float.NaN);
	}

	public Street(float x1, float x2, float z1, float z2) {
		super(x1, x2, z1, z2);
	}

	public float randomiseX() {
		// Values run from x1 up to, but not including, x2.
		return (float)(x1 + (x2 - x1) * Math.random());
	}
	
	public float randomiseZ() {
		// Values run from z2 towards z1: z1 = 10 and z2 = 4 give 4 + 6 * r.
		return (float)(z2 + (z1 - z2) * Math.random());
	}
}
