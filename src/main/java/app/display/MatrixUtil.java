/*
 * Static helpers that edit a six-float 2D affine matrix in place, rows being indices 0-2 and 3-5
 * with translation at 2 and 5. Scale, rotate and translate each act after the transform already
 * stored.
 */
package app.display;

public class MatrixUtil {
	
	public static void setIdentity(float[] m) {
		m[0] = 1;
		m[1] = 0;
		m[2] = 0;
		m[3] = 0;
		m[4] = 1;
		m[5] = 0;
	}
	
	public static void scale(float[] m, float sx, float sy) {
		m[0] *= sx;
		m[1] *= sx;
		m[3] *= sy;
		m[4] *= sy;
		m[2] *= sx;
		m[5] *= sy;
	}
	
	public static void translate(float[] m, float tx, float ty) {
		m[2] += tx;
		m[5] += ty;
	}
	
	/**
	 * Takes a precomputed sine and cosine and rotates both rows, translation included.
	 */
	public static void rotate(float[] m, float sin, float cos) {
		float a, b, c, d, tx, ty;
		
		a = m[0];
		b = m[3];
		c = m[1];
		d = m[4];
		tx = m[2];
		ty = m[5];
		
		m[0] = a * cos - b * sin;
		m[3] = a * sin + b * cos;
		m[1] = c * cos - d * sin;
		m[4] = c * sin + d * cos;
		m[2] = tx * cos - ty * sin;
		m[5] = tx * sin + ty * cos;
	}
	

	
}
