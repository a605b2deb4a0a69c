/*
 * Replaces ColorKiller's native methods with Java code so the class can load and run on the JVM.
 * The empty static initializer drops the library load. The two threshold setters only store
 * values, which processHsv reads on its next call.
 */
package robolectric;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

import yo.lib.valdero.colorkill.ColorKiller;

/**
 * Stand-in for the photo editor's native colour library ("hsv", not part of the sources): the
 * library can't be loaded on the JVM, so this shadow skips loading it and does its work in Java.
 * processHsv fills, from the tapped pixel, the connected region whose colours lie in the HSV range
 * last set (updateHSVThresholds) or, before that, within the tolerances (updateThresholdValues)
 * of the tapped colour, and paints it into the result with the killer's mode as colour.
 * Use it with @Config(shadows = ShadowColorKiller.class).
 */
@Implements(ColorKiller.class)
public class ShadowColorKiller {
	private float hueTolerance;
	private float satTolerance;
	private float valueTolerance;
	/**
	 * Null until updateHSVThresholds is called. They are never cleared afterwards, so an explicit
	 * range wins over the tolerances for every later call.
	 */
	private float[] minHsv;
	private float[] maxHsv;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void updateThresholdValues(float hueTolerance, float satTolerance, float valueTolerance) {
		this.hueTolerance = hueTolerance;
		this.satTolerance = satTolerance;
		this.valueTolerance = valueTolerance;
	}

	@Implementation
	protected void updateHSVThresholds(float minHue, float maxHue, float minSat, float maxSat, float minVal, float maxVal) {
		minHsv = new float[]{minHue, minSat, minVal};
		maxHsv = new float[]{maxHue, maxSat, maxVal};
	}

	/**
	 * detectX is the row and detectY the column (ColorKiller passes them this way round).
	 */
	@Implementation
	protected void processHsv(Bitmap source, Bitmap result, Bitmap mask, int detectX, int detectY, int mode) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		float[] seed = new float[3];
		// Pixels are read row-major, so index detectX * width + detectY treats detectX as the row.
		Color.colorToHSV(pixels[detectX * width + detectY], seed);
		float[] min = minHsv;
		float[] max = maxHsv;
		if (min == null) {
			// tolerances are given in percent of the scale for hue and value
			float hue = hueTolerance * 3.6f;
			float value = valueTolerance / 100f;
			min = new float[]{seed[0] - hue, seed[1] - satTolerance, seed[2] - value};
			max = new float[]{seed[0] + hue, seed[1] + satTolerance, seed[2] + value};
		}
		// Only accepted pixels are marked. A rejected pixel can be queued and tested again, but it
		// never enters the fill.
		boolean[] filled = new boolean[pixels.length];
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(detectX * width + detectY);
		float[] hsv = new float[3];
		// Breadth-first fill over the four side neighbours, starting from the seed.
		while (!queue.isEmpty()) {
			int i = queue.poll();
			if (filled[i]) {
				continue;
			}
			Color.colorToHSV(pixels[i], hsv);
			if (!inRange(hsv, min, max)) {
				continue;
			}
			filled[i] = true;
			// The fill writes only the result bitmap, using mode as the ARGB colour of every
			// accepted pixel.
			result.setPixel(i % width, i / width, mode);
			int x = i % width;
			// The x test keeps a left or right step from wrapping onto the neighbouring row.
			if (x > 0) queue.add(i - 1);
			if (x < width - 1) queue.add(i + 1);
			// The index bounds keep up and down steps inside the first and last rows.
			if (i >= width) queue.add(i - width);
			if (i + width < pixels.length) queue.add(i + width);
		}
	}

	private static boolean inRange(float[] hsv, float[] min, float[] max) {
		for (int k = 0; k < 3; k++) {
			// Both bounds are inclusive.
			if (hsv[k] < min[k] || hsv[k] > max[k]) {
				return false;
			}
		}
		return true;
	}
}
