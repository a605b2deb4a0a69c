/*
 * Reads a bitmap's ARGB ints and repacks them for GL. The result is either the same ints with red
 * and blue swapped, or a byte array of RGBA or alpha-only samples. Both paths first read every
 * pixel through getPixels, so memory grows with width times height.
 */
package rs.lib.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.bitmap.BytePixelBuffer;
import app.bitmap.IntPixelBuffer;

/**
 * Turns bitmaps into pixel buffers ready for GL upload: RGBA bytes per pixel (FORMAT_DEFAULT), or
 * one alpha byte per pixel (FORMAT_ALPHA).
 */
public class TextureUtil {

	public static final int FORMAT_DEFAULT = GLES20.GL_RGBA;
	public static final int FORMAT_ALPHA = GLES20.GL_ALPHA;

	/**
	 * RGBA pixels as ints whose bytes lie in R, G, B, A order in memory (little-endian).
	 */
	public static IntPixelBuffer createPixelBuffer(Bitmap bitmap) {
		int[] pixels = getPixels(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Keeps alpha and green and swaps red and blue: 0x80112233 becomes 0x80332211, whose
			// little-endian bytes 11, 22, 33, 80 are R, G, B, A.
			pixels[i] = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
		}
		return IntPixelBuffer.wrap(pixels, bitmap.getWidth(), bitmap.getHeight());
	}

	public static BytePixelBuffer createPixelBuffer(Bitmap bitmap, int format) {
		int[] pixels = getPixels(bitmap);
		boolean alpha = format == FORMAT_ALPHA;
		// Any format other than FORMAT_ALPHA gives four RGBA bytes per pixel.
		byte[] bytes = new byte[pixels.length * (alpha ? 1 : 4)];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			if (alpha) {
				// The unsigned shift takes the top byte, which is alpha.
				bytes[i] = (byte) (c >>> 24);
				continue;
			}
			bytes[i * 4] = (byte) (c >> 16);
			bytes[i * 4 + 1] = (byte) (c >> 8);
			bytes[i * 4 + 2] = (byte) c;
			bytes[i * 4 + 3] = (byte) (c >>> 24);
		}
		return BytePixelBuffer.fromBytes(bytes, bitmap.getWidth(), bitmap.getHeight());
	}

	private static int[] getPixels(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

}
