/*
 * Shared color constants written as 0xRRGGBB integers with no alpha byte, plus one alpha factor.
 */
package yo.lib.yogl.ui;

public class YoColor {
    public static final int BRAND_COLOR = 0x117eb1;
    public static final int LIGHT_GRAY = 0xcccccc;
    public static final int CALENDAR_WEATHER = 0xd1d5e7;
	public static final int ERROR_COLOR_NOT_PROVIDED = 0x5a5a5a;
	public static final int ERROR_COLOR = 0xe21d1d;
	/**
	 * Written without leading zeros; as 0xRRGGBB it is 0x002643.
	 */
	public static final int PWS_DATA_COLOR = 0x2643;
	public static final int OUTDATED_WEATHER_COLOR = 0x813d01;
    public static final int FOCUS_NIGHT = 0x1b3853;
    public static final int FOCUS_DAY = 0x2B6794;
    /**
     * A 0–1 alpha value, not a color.
     */
    public static final float DENSE_HUD_ALPHA = 0.9f;
    public static final int SALE_HIGHLIGHT = 0xffa70d;
    public static final int HOLIDAY_RED = 0xaf1900;
    public static final int HOLIDAY_RED_BACKGROUND = 0xcf7566;
    public static final int GREEN_HIGHLIGHT = 0x67a130;
    public static final int GREEN_DARK_HIGHLIGHT = 0x355219;
	public static final int LIVE_BACKGROUND = 0x82cb66;
	public static final int LIVE = 0x2FA900;
	public static final int LIVE_LIGHT = 0x42f000;
	public static final int ORANGE = 0xe7a80e;
}
