/*
 * String keys for scheme properties, plus one accent color given directly as a 0xRRGGBB value
 * rather than a key.
 */
package yo.lib.yogl.ui;

public class YoUiScheme {
    public static final String HIGHLIGHT_BACKGROUND_COLOR = "highlightColor";

    public static final String DARK_BACKGROUND_COLOR = "darkBackgroundColor";

    public static final String DARK_BACKGROUND_ALPHA = "darkBackgroundAlpha";

    public static final int ACCENT_COLOR_VALUE = 0xfc5052;

    public static final String MINOR_COLOR = "minorColor";
}
