/*
 * Static helpers that each take a Context and ask an Android service: the package manager for
 * intents, packages and features, the window manager for screen sizes, and the connectivity and
 * activity managers for network and services, plus the VM runtime for memory. None of them keeps
 * state; the only shared value is the isActive flag, which other code sets.
 */
package rs.lib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.AlarmClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import app.runtime.AppLog;

import java.io.File;
import java.util.List;

/**
 * Helpers around the Android context: intents, memory, folders, permissions, screen.
 */
public class ActivityUtil {
    /**
     * Computed once, when the class loads, from the running platform's SDK level.
     */
    public static final boolean isApi21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * True while one of the app's activities is resumed; kept by the app's activity tracker.
     */
    public static boolean isActive = false;

    public static final int NAVIGATION_BAR_BOTTOM = 0;
    public static final int NAVIGATION_BAR_SIDE = 1;
    public static final int NAVIGATION_BAR_NONE = 2;

    /**
     * Memory the VM can still take, in MB.
     */
    public static double getAvailableMemoryMb() {
        Runtime r = Runtime.getRuntime();
        // Memory in use is total minus free, and the VM may still grow by max minus that amount.
        // Example: max 256 MB, total 100 MB and free 20 MB leave 176 MB.
        return (r.maxMemory() - (r.totalMemory() - r.freeMemory())) / 1048576.0;
    }

    public static boolean canResolve(Context context, Intent intent) {
        List<?> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Only activities matching the default category count, which are the ones startActivity
        // would pick.
        return list != null && list.size() != 0;
    }

    public static Intent createAlarmClockIntent() {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Interpolator createInterpolator(Context context) {
        return new AccelerateDecelerateInterpolator(context, null);
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * A file under the app's files folder.
     */
    public static File resolveFile(Context context, String path) {
        return new File(context.getFilesDir(), path);
    }

    /**
     * Where the navigation bar stands: NAVIGATION_BAR_BOTTOM, NAVIGATION_BAR_SIDE or
     * NAVIGATION_BAR_NONE, found by comparing the real display size with the size apps get.
     */
    public static int getNavigationBarPosition(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Width is checked first, so a display that is short in both width and height reports the
        // side.
        if (real.x > usable.x) {
            return NAVIGATION_BAR_SIDE;
        }
        if (real.y > usable.y) {
            return NAVIGATION_BAR_BOTTOM;
        }
        return NAVIGATION_BAR_NONE;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimen by name; 0 when the platform has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Counts as granted when either the calling process or the app itself holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android apps running on a desktop (Chrome OS).
     */
    public static boolean isDesktop(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isOnExternalStorage(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matching is by class name only.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Diagonal of the screen in inches.
     */
    public static double screenInches(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        // Each axis in inches is pixels divided by that axis's dpi, and the diagonal follows by
        // Pythagoras. Example: 1080 and 1920 px at 400 dpi give 2.7 and 4.8 inches, about 5.5
        // diagonal.
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Starts the activity; a missing target is logged instead of crashing.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            // Reached only when startActivity returned, so a failed start is not logged as
            // started.
            onStartActivity(activity, intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error("startActivitySafely(), activity not found, intent=" + intent);
        }
    }

    /**
     * Called after an activity outside the app has been started.
     */
    public static void onStartActivity(Activity activity, Intent intent) {
        AppLog.info("ActivityUtil", "started " + intent + " from " + activity.getClass().getSimpleName());
    }
}
