/*
 * Paints a view with the theme's colorBackground, falling back to white when the theme has none.
 */
package rs.lib.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

/**
 * Helpers for plain Android screens.
 */
public class UiUtils {

	/**
	 * Gives the view the background colour of the activity's theme.
	 */
	public static void applyTheme(Activity activity, View view) {
		// A null view does nothing, and the theme is not read.
		if (view == null) {
			return;
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
		try {
			view.setBackgroundColor(a.getColor(0, Color.WHITE));
		} finally {
			// Recycled in finally, so the TypedArray is returned even when reading the colour
			// fails.
			a.recycle();
		}
	}
}
