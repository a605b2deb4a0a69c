/*
 * Widget size bounds, the minimum and maximum width and height, either given directly or read from
 * an AppWidgetManager options Bundle.
 */
package yo.widget;

import android.os.Bundle;

public class WidgetSize {
    public int minWidth;
    public int minHeight;
    public int maxHeight;
    public int maxWidth;

    /**
     * The arguments are min width, min height, max width and max height, in that order.
     */
    public WidgetSize(int minWidth_, int minHeight_, int maxWidth_, int maxHeight_) {
        minWidth = minWidth_;
        minHeight = minHeight_;
        maxHeight = maxHeight_;
        maxWidth = maxWidth_;
    }

    public boolean hasMinWidth() {
        return minWidth != 0;
    }

    public String toString() {
        return String.format("WidgetOptions:maxW=%d,maxH=%d,minW=%d,minH=%d", maxWidth, maxHeight, minWidth, minHeight);
    }

    public WidgetSize clone() {
        WidgetSize o = new WidgetSize();
        o.minWidth = minWidth;
        o.minHeight = minHeight;
        o.maxHeight = maxHeight;
        o.maxWidth = maxWidth;
        return o;
    }

    private WidgetSize() {
    }

    /**
     * Reads the standard appWidgetMin/Max option keys; a missing key yields 0, which hasMinWidth
     * uses to tell that no minimum width was supplied.
     */
    public WidgetSize(Bundle o) {
        maxWidth = o.getInt("appWidgetMaxWidth", 0);
        minWidth = o.getInt("appWidgetMinWidth", 0);
        maxHeight = o.getInt("appWidgetMaxHeight", 0);
        minHeight = o.getInt("appWidgetMinHeight", 0);
    }
}
