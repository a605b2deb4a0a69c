/*
 * Packed-RGB helpers for luminance, blending, brightness, interpolation, multiplication and
 * scaling. Each one masks channels out of an int with shifts and repacks them as (r << 16) + (g <<
 * 8) + b. Apart from withAlpha, the results carry no alpha byte.
 */
package app.color;

import app.runtime.AppLog;
import rs.lib.util.StringUtils;

public class ColorUtil {
	
	public static float luminance(int color) {
		// Weights the channels by 0.299, 0.587 and 0.114, then divides by 255, so the result lies
		// in 0..1.
		return ((((color >> 16) & 0xff) * 0.299f) + 
				(((color >> 8) & 0xff) * 0.587f) + 
				((color & 0xff) * 0.114f)) / 255f;
	}
	
	public static int withAlpha(int color, float a0) {
		// The alpha byte is added rather than ORed, so color must have a zero top byte; an a0 of 1
		// gives 0xFF.
		return ((int)(a0 * 255.0f) << 24) + color;
	}
	
	/**
	 * a0 -  0 to 1
	 */
	public static int blendWithAlpha(int bottom, float a0, int top) {
		// Out-of-range alpha is logged and clamped rather than rejected.
		if (a0 < 0) {
			AppLog.error("ColorUtil.applyAlphaCover() alpha out of range, alpha=" + a0);
			a0 = 0;
		}
		if (a0 > 1) {
			AppLog.error("ColorUtil.applyAlphaCover() alpha out of range, alpha=" + a0);
			a0 = 1;
		}
		
		float a1 = 1f - a0;
		
		// Each channel is truncated toward zero after blending.
		int red = (int)(((bottom >> 16) & 0xff) * a1 + ((top >> 16) & 0xff) * a0);
		int green = (int)(((bottom >> 8) & 0xff) * a1 + ((top >> 8) & 0xff) * a0);
		int blue = (int)((bottom & 0xff) * a1 + (top & 0xff) * a0);
				
		return (red << 16) + (green << 8) + blue;
	}

	/**
	 * Blends src over dst using the alpha byte of src. The result has no alpha.
	 */
	public static int blendOver(int dst, int src) {
		// Integer math throughout: with a src alpha of 0x80, a channel of 255 over 0 gives
		// 255*128/255 = 128.
		int a = (src >> 24) & 0xff;
		int ia = 255 - a;

		int outR = ((((src >> 16) & 0xff) * a + ((dst >> 16) & 0xff) * ia) / 255);
		int outG = ((((src >> 8) & 0xff) * a + ((dst >> 8) & 0xff) * ia) / 255);
		int outB = (((src & 0xff) * a + (dst & 0xff) * ia) / 255);

		return (outR << 16) + (outG << 8) + outB;
	}

	public static int applyBrightness(int color, float br) {
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;
		
		int newR;
		int newG;
		int newB;
		
		// A non-positive br scales the channels (br -0.5 halves them). A positive br adds 255*br
		// to each channel (br 0.2 adds 51), clamped at 255.
		if (br <= 0) {
			float brMul = 1f + br;
			if (br < -1) {
				AppLog.error("applyBrightness(), unexpected br value, br < -1, br=" + br);
			}
			
			newR = Math.min(255, Math.round(brMul * r));
			newG = Math.min(255, Math.round(brMul * g));
			newB = Math.min(255, Math.round(brMul * b));
		}
		else {
			float brOffs = 255f * br;
			
			newR = (int)Math.min(255f, (float)r + brOffs);
			newG = (int)Math.min(255f, (float)g + brOffs);
			newB = (int)Math.min(255f, (float)b + brOffs);						
		}
		
		return (newR << 16) + (newG << 8) + newB;
	}
	
	public static int pickRandom(int[] a) {
		double k = Math.random();
		// Math.random() stays below 1, so i stays in bounds; an empty array throws
		// ArrayIndexOutOfBoundsException.
		int i = (int)(k * a.length);
		return a[i];
	}
	
	public static String toHexString(int colorValue) {
		// -1 (all bits set) maps to null; any other value is padded to six hex digits.
		if (colorValue == -1) {
			return null;
		}
		else {
			return "#" + StringUtils.toHexPadded(colorValue, 6);
		}
		
	}
	
	/**
	 * Returns color value between from and to (each of which counts as 100%).
	 * @param fromRGBColor
	 * @param toRGBColor
	 * @param k - from 0 (from value only) to 1 (to value only)
	 * @return the blended RGB value
	 */
	public static int interpolate(int fromRGBColor, int toRGBColor, float k) {
		if (k < 0) {
			k = 0;
		}
		
		if (k > 1) {
			k = 1;
		}		
		
		int fromR = (fromRGBColor >> 16) & 0xff;
		int fromG = (fromRGBColor >> 8) & 0xff;
		int fromB = fromRGBColor & 0xff;
		
		int toR = (toRGBColor >> 16) & 0xff;
		int toG = (toRGBColor >> 8) & 0xff;
		int toB = toRGBColor & 0xff;
		
		// Results are truncated: from 0x000000 to 0xFF0000 at k 0.5, red comes out as 127.
		int colR = (int)(fromR + (float)(toR - fromR) * k);
		int colG = (int)(fromG + (float)(toG - fromG) * k);
		int colB = (int)(fromB + (float)(toB - fromB) * k);
		
		return (colR << 16) + (colG << 8) + colB;		
	}

	/** multiply the RGB components of two colors */
	public static int multiply(int c1, int c2) {
		int red1 = c1 >> 16 & 255;
		int red2 = c2 >> 16 & 255;
		// Division by 255 truncates: 0x80 times 0xFF gives 128.
		int red = (red1 * red2) / 255;

		int green1 = c1 >> 8 & 255;
		int green2 = c2 >> 8 & 255;
		int green = (green1 * green2) / 255;

		int blue1 = c1 & 255;
		int blue2 = c2 & 255;
		int blue = (blue1 * blue2) / 255;

		return (red << 16) + (green << 8) + blue;
	}

	/** scale a color (RGB only, no alpha) by a float factor */
    public static int scaleRgb(int color, float scale) {
        int rr = ((color >> 16) & 0xff);
        // Channels are rounded and clamped only at the top, at 255.
        int rr2 = Math.min(255, Math.round(rr * scale));
        int gg = (color >> 8) & 0xff;
        int gg2 = Math.min(255, Math.round(gg * scale));
        int bb = color & 0xff;
        int bb2 = Math.min(255, Math.round(bb * scale));
        return (rr2 << 16) + (gg2 << 8) + bb2;
    }

}
