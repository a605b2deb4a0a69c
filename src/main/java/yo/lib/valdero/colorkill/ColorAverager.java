/*
 * Computes one average ARGB color from a bitmap's top row, channel by channel, and holds a shared
 * HsvRange that ColorKiller replaces through setRange when a target color is chosen.
 */
package yo.lib.valdero.colorkill;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorAverager {
	
	private static int[] scratchA = new int[4];
	private static int[] scratchB = new int[4];
	private static int defaultSize = 15;
	private static HsvRange defaultRange = new HsvRange(15);
	
	/** Averages the colors of the first row of the bitmap. */
	public static int averageColor(Bitmap mask) {
		int alphaSum = 0;
		int redSum = 0;
		int greenSum = 0;
		int blueSum = 0;
		
		boolean alphaEnabled = mask.hasAlpha();
		
		int[] allScratch = new int[mask.getWidth()];
		// Only a one-pixel-high strip from (0,0) is copied, so the buffer needs one int per
		// column.
		mask.getPixels(allScratch, 0, mask.getWidth(), 0, 0, mask.getWidth(), 1);
		
	    for (int pixel : allScratch) {
		    redSum += (pixel >> 16) & 0xFF; // R
		    greenSum += (pixel >> 8) & 0xFF; // G
		    blueSum += (pixel >> 0 ) & 0xFF; // B
		    
		    // The unsigned shift keeps alpha in 0..255; a signed shift would make opaque pixels
		    // negative.
		    if (alphaEnabled) alphaSum  += (pixel >>> 24); // A
	    }
	    	
	    // Integer division truncates, so red values 10 and 11 average to 10.
	    if (alphaEnabled) alphaSum /= allScratch.length;
	    redSum /= allScratch.length;
	    greenSum /= allScratch.length;
	    blueSum /= allScratch.length;
		
	    int avgColor = Color.argb(
	    		alphaEnabled ? alphaSum : 0xff,
	    		redSum,
	    		greenSum,
	    		blueSum	    		
	    		);
	    
	    return avgColor;
	}
	
	public static void setRange(HsvRange range) {
		ColorAverager.defaultRange = range;
	}
	

}
