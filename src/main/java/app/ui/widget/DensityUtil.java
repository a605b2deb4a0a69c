/*
 * Converts between dp, sp and pixels with the display metrics of the context's resources,
 * estimates how many cells fit for detailed text, and handles right-to-left sums and edges. All
 * methods are static and each rounds to the nearest whole value.
 */
package app.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Conversions between dp, sp and pixels for the device screen, and the layout direction of views
 * for placing things from their start edge.
 */
public class DensityUtil {

	public static int dpToPx(Context context, float dp) {
		// At density 2, 1.5 dp gives 3 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxToDp(Context context, int px) {
		// At density 3, 100 px gives 33.33 dp, rounded to 33.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static int pxToSp(Context context, float px) {
		// Uses scaledDensity, so the result follows the user's font scale as well as the screen
		// density.
		return Math.round(px / context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * A dimension resource in whole pixels.
	 */
	public static int getDimension(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Narrowest cell, in dp, that still has room for detailed text.
	 */
	private static final int DETAILED_CELL_MIN_DP = 56;

	/**
	 * How many of cellCount cells spread over the screen width are wide enough for detailed text:
	 * all of them on a wide screen, fewer as the screen narrows.
	 */
	public static int getDetailedCellCount(Context context, int cellCount) {
		int widthDp = pxToDp(context, context.getResources().getDisplayMetrics().widthPixels);
		// A 1080 px screen at density 3 is 360 dp, room for 6 cells; with 7 cells asked, 6 are
		// returned.
		return Math.min(cellCount, widthDp / DETAILED_CELL_MIN_DP);
	}

	public static boolean isRtl(View view) {
		return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Adds up offsets measured from the start edge; in a right-to-left layout the sum points the
	 * other way.
	 */
	public static int sumDp(boolean rtl, int... values) {
		int sum = 0;
		for (int v : values) {
			sum += v;
		}
		// Right to left, values 8 and 16 give -24.
		return rtl ? -sum : sum;
	}

	/**
	 * The far edge of something of the given width starting at start, in the layout direction.
	 */
	public static int mirrorDp(boolean rtl, float start, int width) {
		// Right to left, start 100 and width 30 give 70; left to right, 130.
		return Math.round(rtl ? start - width : start + width);
	}

}
