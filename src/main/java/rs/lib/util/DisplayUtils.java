/*
 * Reads screen dimensions from Android display APIs, choosing the call the running API level
 * offers, and classifies the device as a tablet by its smaller side in dp.
 */
package rs.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	/**
	 * @return Array containing two elements, width and height of the physical screen.
	 */
	public static int[] getScreenSizePx(Context context) {
		int[] result = new int[2];
		Display display;
		DisplayMetrics metrics = new DisplayMetrics();
		Point size = new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		
		display.getMetrics(metrics);
		
		// From API 17 the real size includes areas taken by system decorations such as the
		// navigation bar; on API 13 to 16 getSize excludes them, and older versions fall back to
		// DisplayMetrics.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) { // android 4.2 and higher
			display.getRealSize(size);
			result[0] = size.x;
			result[1] = size.y;
		} else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {  // android 3.2 - 4.1
            display.getSize(size);
            result[0] = size.x;
            result[1] = size.y;
        } else {       
            result[0] = metrics.widthPixels;
            result[1] = metrics.heightPixels;
        }

		return result;
	}
	
	
	
	/**
	 * Returns the smaller screen side in dp.
	 */
	public static int getSmallestWidthDp(Context context) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float ratio = metrics.density;
		float wdp = metrics.widthPixels / ratio;
		float hdp = metrics.heightPixels / ratio;
		
		// E.g. 1080 by 1920 px at density 3 is 360 by 640 dp, giving 360; the cast truncates any
		// fraction.
		return (int)Math.min(wdp, hdp);
	}
	
	
	
	/**
	 * Returns true if current layout belongs to tablet class
	 */
	public static boolean isTablet(Context context) {
		// 600 dp or more counts as a tablet, so a 1200 px short side at density 2 qualifies.
		return getSmallestWidthDp(context) >= 600;
	}
	
}
