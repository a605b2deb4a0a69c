/*
 * Wraps the native "hsv" library to remove pixels of a chosen color. setTargetColor turns a picked
 * color into HSV bounds for native code, and killColorAt runs the native pass from the source into
 * the result bitmap and then cuts any mask out of the result. Both bitmaps must be set before
 * killColorAt can do work.
 */
package yo.lib.valdero.colorkill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ColorKiller {
	private static final String className;
	public static final int[] defaultTolerances;
	private Bitmap sourceBitmap;
	private Bitmap resultBitmap;
	private Bitmap maskBitmap;
	private float hueTolerance = 70f; 
	private float satTolerance = 0.15f;
	private float valueTolerance = 70f;
	private int strength = 50;
	/**
	 * Built during field initialisation, so it takes strength's initial value of 50.
	 */
	private HsvRange hsvRange = new HsvRange(strength);
	private final int mode;
	
	public ColorKiller(int mode) {
		this.mode = mode;
		// Sends the default tolerances (70, 0.15, 70) to native code before any processing.
		initThresholds();
	}
	
	private void initThresholds() {
		float hueTolerance = getHueTolerance();
		float satTolerance = getSatTolerance();
		float valueTolerance = getValueTolerance();
		updateThresholdValues(hueTolerance, satTolerance, valueTolerance);
	}
	
	public boolean killColorAt(float x,float y) {
		Bitmap source = sourceBitmap;
		if (null == source) return false;
	 	int oh =  source.getHeight() ;
	 	int ow = source.getWidth() ;

	 	int xi = (int) x;
	 	int yi = (int) y;
	 	// Coordinates are truncated, so 4.9 becomes pixel 4; points outside the source return
	 	// false and leave the result untouched.
	 	if (yi<0 || yi>=oh || xi<0 || xi>=ow) return false;
	 	processHsv(this.sourceBitmap, 
	  			resultBitmap, 
	  			null, 
	  			yi, 
	  			xi, 
	  			mode);
	 	
	 	if (maskBitmap != null) { // Erase the masked areas from the result
	  		Canvas canvas = new Canvas(resultBitmap);
	  		Paint paint = new Paint();
	  		// DST_OUT clears result pixels where the mask is opaque, in proportion to the mask's
	  		// alpha.
	  		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	  		canvas.drawBitmap(maskBitmap, 0, 0, paint);
	  	}
	 	
		return true;
	}
	
	// //////////// Accessors //////////
	
	public void setSourceBitmap(Bitmap source) {
		sourceBitmap = source;
	}
	
	public float getValueTolerance() {
		return valueTolerance;
	}
	
	public void releaseMask() {
		if (null != maskBitmap) {
			// recycle frees the pixels, so the field is nulled to keep killColorAt from drawing a
			// recycled bitmap.
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}
	
	public float getSatTolerance() {
		return satTolerance;
	}
	public void setResultBitmap(Bitmap resultBitmap) {
		this.resultBitmap = resultBitmap;
	}

	
	public float getHueTolerance() {
		return hueTolerance;
	}
	
	public void setTargetColor(int color) {
		HsvRange range = hsvRange;
		range.setColor(color);
		// The same range object goes to ColorAverager, so both see the new bounds.
		ColorAverager.setRange(range);
		updateHSVThresholds(
				range.getMinHsv()[0],
				range.getMaxHsv()[0], 
				range.getMinHsv()[1],
				range.getMaxHsv()[1],
				range.getMinHsv()[2],
				range.getMaxHsv()[2]
				);
	}
	
	// Native interface
	
	private native void processHsv(final Bitmap source,
			final Bitmap result,
			final Bitmap mask,
			int detectX,
			int detectY,
			int mode);
	
	private native void updateThresholdValues(
			float hueTolerance,
			float satTolerance,
			float valueTolerance
			);
	
	private native void updateHSVThresholds(
			float minHue,
			float maxHue,
			float minSat,
			float maxSat,
			float minVal,
			float maxVal
			);

	static {
		// Loaded with the class, so the native methods are bound before any instance calls them.
		System.loadLibrary("hsv");
		defaultTolerances = new int[]{ 40, 10, 10 };
		className = ColorKiller.class.getCanonicalName();
	}
	
}
