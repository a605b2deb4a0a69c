/*
 * Detects display size, form factor and density once in init and publishes them as static fields
 * for the rest of the app. init must run before width, height, maxDimension or computeScale return
 * meaningful values. The AppLog override fields can replace the measured size and density. isPhone
 * is derived from isTablet and isDesktop before sizeBucket is computed, because computeScale
 * depends on it; sizeBucket is an index from 0 to 5 into the parallel densityFactors and
 * densityNames arrays.
 */
package app.runtime;

import android.annotation.TargetApi;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import rs.lib.util.ActivityUtil;

public class DeviceConfig {
    public static String deviceType;
    public static boolean isPhone = true;
    public static boolean isTablet = false;
    public static boolean isDesktop = false;
    public static boolean isSpecialUiMode = false;
    public static int densityDpi;
    private static int displayWidth;
    private static int displayHeight;
    public static boolean isXiaomi;
    private static Point minSize;
    private static Point maxSize;
    public static int touchSlop;
    /**
     * Parallel arrays indexed by size bucket 0 to 5. Each factor scales a profile width in
     * computeBucket and bucketFromDisplay.
     */
    public static final float[] densityFactors = new float[] {0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
    public static final String[] densityNames = new String[] {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    /**
     * NaN until init sets it from the display metrics.
     */
    public static float density = Float.NaN;
    public static int sizeBucket = 2;
    private static boolean tracingEnabled = false;
    public static boolean isTv = false;
    public static boolean isLargeScreen = false;
    public static boolean isLowEnd = false;
    public static boolean compactLayout = false;
    public static boolean isLite = false;
    public static boolean isScaleFixed = false;
    public static boolean isSpecialDevice = false;
    public static boolean leftAligned = true;
    public static boolean outlineEnabled = false;
    public static boolean parallaxDisabled = false;
    public static boolean forceGapApp = false;
    public static boolean recentLocationsMode = false;
    public static boolean restricted = false;
    public static boolean showHomeAsUp = true;
    public static boolean touchFocusEnabled = false;
    /**
     * True until the main screen has been shown once.
     */
    public static boolean startupFlag = true;

    public static void init(Context context) {
        if(tracingEnabled) {
            // When tracingEnabled is set, method tracing wraps the whole of init and is stopped at
            // its end.
            Debug.startMethodTracing("/sdcard/host_start.trace", 0x5000000);
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        isXiaomi = Build.MANUFACTURER.toLowerCase().indexOf("Xiaomi".toLowerCase()) != -1;

        displayWidth = display.getWidth();
        displayHeight = display.getHeight();

        if (AppLog.overrideWidth != -1) {
            displayWidth = AppLog.overrideWidth;
        }
        if (AppLog.overrideHeight != -1) {
            displayHeight = AppLog.overrideHeight;
        }

        // Keeps only the screen-size bits, so the comparison with SCREENLAYOUT_SIZE_LARGE ignores
        // other layout flags.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        isDesktop = ActivityUtil.isDesktop(context);
        isSpecialUiMode = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_WATCH;

        isTv = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        isLargeScreen = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isLowEnd = ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
        isTablet = context.getResources().getBoolean(ResourceIds.isTablet);
        // Desktop detection wins over the tablet resource value.
        if (isDesktop) {
            isTablet = false;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        minSize = new Point(displayWidth, displayHeight);
        maxSize = new Point(displayWidth, displayHeight);
        // The size range is queried only on API 16 and later, and only when no size override is
        // set; otherwise minSize and maxSize both stay equal to the current display size.
        if (Build.VERSION.SDK_INT >= 16 &&
                AppLog.overrideWidth == -1 &&
                AppLog.overrideHeight == -1) {
            queryDisplaySize(display, minSize, maxSize);
        }

        density = metrics.density;
        String model = Build.MODEL;
        // One specific manufacturer and model gets a fixed density in place of the reported one.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && "Mi A1".equalsIgnoreCase(model)) {
            density = 2.51875f;
        }

        // The cast truncates, so density 2.625 gives 420 dpi; a density override of anything other
        // than -1 then replaces that value.
        densityDpi = (int) (density * 160.0f);
        int densityOverride = AppLog.overrideDensityDpi;
        if (densityOverride != -1) {
            densityDpi = densityOverride;
        }

        isPhone = !(isTablet || isDesktop);
        deviceType = isPhone ? "phone" : "tablet";

        sizeBucket = DeviceConfig.computeScale(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        if(tracingEnabled) {
            Debug.stopMethodTracing();
        }
    }

    /**
     * Phones use a 460 profile: a short side of 1080 is not below 345, 460, 690 or 920 but is
     * below 1380, giving bucket 4. Desktops, forced display scale and screens of 8 inches or more
     * use bucketFromDisplay. Smaller tablets use 780 when the aspect ratio is under 1.5, otherwise
     * 700.
     */
    public static int computeScale(Context context) {
        if (isPhone) {
            return computeBucket(460.0f);
        }
        if (isDesktop || AppLog.forceDisplayScale) {
            return bucketFromDisplay(context);
        }
        if (ActivityUtil.screenInches(context) < 8.0d) {
            return computeBucket(Math.max(((double) displayWidth) / ((double) displayHeight), ((double) displayHeight) / ((double) displayWidth)) < 1.5d ? 780.0f : 700.0f);
        }
        return bucketFromDisplay(context);
    }

    /**
     * Same scan with a 950 profile: a short side of 1200 is not below 712.5 or 950 but is below
     * 1425, giving bucket 2.
     */
    private static int bucketFromDisplay(Context context) {
        float f = (float) Math.min(displayWidth, displayHeight);
        int n = densityFactors.length;
        for (int i = 0; i < n; i++) {
            if (f < 950.0f * densityFactors[i]) {
                return i;
            }
        }
        return 5;
    }

    /**
     * Network changes reach a manifest receiver only before Android 7 (API 24).
     */
    public static boolean isConnectionDetectionSupported() {
        return Build.VERSION.SDK_INT < 24;
    }

    public static int maxDimension() {
        return Math.max(displayWidth, displayHeight);
    }

    public static int width() {
        return displayWidth;
    }

    public static int height() {
        return displayHeight;
    }

    /**
     * Fills minSize and maxSize with the smallest and largest application sizes the display
     * reports across orientations.
     */
    @TargetApi(16)
    private static void queryDisplaySize(Display display, Point minSize, Point maxSize) {
        display.getCurrentSizeRange(minSize, maxSize);
    }

    /**
     * Indices outside 0 to 5 fall back to 1.0.
     */
    public static float densityFactor(int scale) {
        if (scale >= 0 && scale <= 5) {
            return densityFactors[scale];
        }
        return 1.0f;
    }

    /**
     * Returns the first bucket whose factor times profileFactor exceeds the shorter display side,
     * or 5 when none does.
     */
    private static int computeBucket(float profileFactor) {
        float shortSide = (float) Math.min(displayWidth, displayHeight);
        int numBuckets = densityFactors.length;
        for (int i = 0; i < numBuckets; i++) {
            if (shortSide < densityFactors[i] * profileFactor) {
                return i;
            }
        }
        return 5;
    }

    public static boolean isNotXiaomi() {
        return !isXiaomi;
    }
}
