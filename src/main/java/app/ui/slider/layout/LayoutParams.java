/*
 * Constraints for one arrange call. The defaults mean no origin shift and no bounds, and NaN
 * preferred sizes mean the size is derived from content.
 */
package app.ui.slider.layout;

public class LayoutParams {
    public float originX = 0;
    public float originY = 0;
    public float prefWidth = Float.NaN;
    public float prefHeight = Float.NaN;

    public float minWidth = 0;
    public float minHeight = 0;

    public float maxWidth = Float.POSITIVE_INFINITY;
    public float maxHeight = Float.POSITIVE_INFINITY;
}
