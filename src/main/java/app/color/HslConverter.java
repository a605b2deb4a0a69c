/*
 * Converts packed RGB to Hsl and back using the largest and smallest channels. Lightness is the
 * largest channel over 255, saturation is the channel spread over that maximum, and hue is found
 * from the channel that holds the maximum.
 */
package app.color;

public class HslConverter {

	public static Hsl rgbToHsl(int color, Hsl res) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;
		
		if (res == null) {
			res = new Hsl();
		}
		
		int max = r > g ? r : g;
		if (b > max) max = b;
		
		int min = r < g ? r : g;
		if (b < min) min = b;
		
		int c = max - min;

		// Example 0xFF8000: max is 255, min is 0 and c is 255, so lightness is 1 and saturation is
		// 1.
		res.setLightness((float)max / 255f);

		if (max == 0) {     // zero saturation
			res.setSaturation(0);
		} else {
			res.setSaturation((float)c / max);
		}

		// compute hue as a fraction of 360 degrees
		float localHue = c == 0 ? 0f : 60f / c;
		if (max == r) {
			if (g < b) {
				// When g < b, the red-sector angle is negative, so 360 is added to keep hue within
				// 0..1.
				res.setHue((360f + localHue * (g - b)) / 360f);
			}
			else {
				res.setHue(localHue * (g - b) / 360f);
			}
		} 
		else if (max == g) {
			res.setHue((120f + localHue * (b - r)) / 360f);
		}
		else if (max == b) {
			res.setHue((240f + localHue * (r - g)) / 360f);
		}
		else {
			res.setHue(0);
		}
		
		return res;
	}

	public static int hslToRgb(Hsl hsl) {

		float l = Math.min(1f, hsl.getLightness());

		float max = Math.round(l * 255f);
		// min is the smallest channel implied by the saturation, and range is the channel spread
		// as a fraction of 255.
		float min = Math.round((1.0 - hsl.getSaturation()) * (l / 1.0) * 255.0);
		float range = (max - min) / 255f;

		float h = hsl.getHue();

		int newRed = 0;
		int newGreen;
		int newBlue;

		// the hue is split into six sectors, each spanning 255 steps (6 * 255 = 1530)
		if (h >= 0 && h <= 0.16666667f) {
			newRed = (int)max;
			newGreen = Math.round(h * range * 1530f + min);
			newBlue = (int)min;
		}
		else if (h <= 0.33333334f) {
			newRed = Math.round(-((h - 0.16666667f) * range) * 1530f + max);
			newGreen = (int)max;
			newBlue = (int)min;
		}
		else if (h <= 0.5f) {
			newRed = (int)min;
			newGreen = (int)max;
			newBlue = Math.round((h - 0.33333334f) * range * 1530f + min);
		}
		else if (h <= 0.6666667f) {
			newRed = (int)min;
			newGreen = Math.round(-((h - 0.5f) * range) * 1530f + max);
			newBlue = (int)max;
		}
		else if (h <= 0.8333333f) {
			newRed = Math.round((h - 0.6666667f) * range * 1530f + min);
			newGreen = (int)min;
			newBlue = (int)max;
		}
		else if (h <= 1f) {
			newRed = (int)max;
			newGreen = (int)min;
			newBlue = Math.round(-((h - 0.8333333f) * range) * 1530f + max);
		}
		else {
			newGreen = 0;
			newBlue = 0;
		}

		return (newRed << 16) + (newGreen << 8) + newBlue;
	}

}
