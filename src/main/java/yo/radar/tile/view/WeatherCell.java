/*
 * One icon slot for WeatherCellsBar: a drawable resource plus a flag tinted only in debug builds.
 */
package yo.radar.tile.view;

import android.support.annotation.DrawableRes;

public class WeatherCell {
    @DrawableRes
    public int iconRes;
    public boolean highlighted;
}
