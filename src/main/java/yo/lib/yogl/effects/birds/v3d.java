/*
 * Mutable float vector with public fields. addVec, scale and normalize change it in place; subNew
 * and cloneVecNew allocate a new vector.
 */
package yo.lib.yogl.effects.birds;

/**
 * A 3d vector of the birds' flight; the in-place operations change this vector, the *New ones
 * return a new one.
 */
public class v3d {
	public float x;
	public float y;
	public float z;

	public v3d() {
	}

	public v3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void addVec(v3d v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public v3d subNew(v3d v) {
		return new v3d(x - v.x, y - v.y, z - v.z);
	}

	public v3d cloneVecNew() {
		return new v3d(x, y, z);
	}

	public float dot(v3d v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float getLengthSquared() {
		return x * x + y * y + z * z;
	}

	public void scale(float k) {
		x *= k;
		y *= k;
		z *= k;
	}

	/**
	 * A zero vector stays zero.
	 */
	public void normalize() {
		// For example, (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0). The zero check avoids
		// dividing by zero.
		float length = (float) Math.sqrt(getLengthSquared());
		if (length == 0) return;
		scale(1 / length);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
