/*
 * Computes a list item size in pixels from a preferred dimension and the screen, then adjusts it
 * so the visible width shows whole items plus a clearly partial one.
 */
package yo.host.ui.landscape.thumbs;

import android.content.Context;
import android.content.res.Configuration;

import app.runtime.DeviceConfig;
import rs.lib.util.DisplayUtils;
import yo.app.R;

public class ItemSizeCalculator {
    public static int computeItemSize(Context context) {
        int prefSize = Math.round(context.getResources().getDimension(R.dimen.organizer_horizontal_list_item_size));
        int[] screenSize = DisplayUtils.getScreenSizePx(context);
        int minSize = Math.min(screenSize[0], screenSize[1]);
        int margins = context.getResources()
                .getDimensionPixelSize(R.dimen.base_content_margin) * 2;
        // Landscape tablets use the first screen dimension; other devices use the shorter side,
        // both minus a margin on each side.
        if (DeviceConfig.isTablet && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return fitItemSize(screenSize[0] - margins, prefSize);
        }
        return fitItemSize(minSize - margins, prefSize);
    }

    // Adjusts the preferred size when the available space would leave a too small or too large partial item
    private static int fitItemSize(int availableSize, int preferred) {
        // e.g. available 1000 and preferred 300 give dx 3.33 with remainder 0.33, between 0.25 and
        // 0.75, so 300 is kept.
        float dx = (float)availableSize / (float)preferred;
        float full = (float)Math.floor(dx);
        float remainder = dx % 1;
        float tollerance = 0.25F;
        int size;
        if (remainder < tollerance) {
            // e.g. available 1000 and preferred 320 give remainder 0.125, so the size becomes 1000
            // / (3 + 0.125 + 0.25) = 296.
            size = Math.round((float)availableSize / (full + remainder + tollerance));
        } else if (remainder > (1 - tollerance)) {
            // The divisor simplifies to full + 0.75; e.g. available 1000 and preferred 260 give
            // remainder 0.846, so the size becomes 1000 / 3.75 = 267.
            size = Math.round((float)availableSize / (full + remainder - (remainder - (1 - tollerance))));
        } else {
            size = preferred;
        }
        return size;
    }
}
