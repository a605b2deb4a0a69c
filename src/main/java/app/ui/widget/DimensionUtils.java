/*
 * Converts a dimension resource, whose id is passed as pix, from pixels to dp by dividing by
 * display density and rounding; 48px at density 2 gives 24.
 */
package app.ui.widget;

import android.content.res.Resources;

public class DimensionUtils
{
    public static int pxToDp(Resources resources, int pix)
    {
        int dp = Math.round(resources.getDimension(pix) / resources.getDisplayMetrics().density);
        return dp;
    }
}
