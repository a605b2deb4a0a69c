/*
 * Sizes reported by arrange: preferredLength comes from width, fitLength from height.
 */
package app.ui.slider.layout;

public class LayoutResult {
    public float preferredLength;
    public float fitLength;

    public float contentLength;
    public float totalLength;
}
