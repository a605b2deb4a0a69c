/*
 * Wraps RemoteViews setters for widget views, mostly through setInt calls that invoke a named view
 * method by reflection, with API level checks where the method differs by platform version.
 */
package yo.widget.remote;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetViewUtils {
    public static void setAlpha(RemoteViews parent, int id, int alpha) {
        // Below API level 16 the view's setAlpha is called; from 16 on it is setImageAlpha, so the
        // target should be an image view.
        if (Build.VERSION.SDK_INT < 16) {
            setIntAttribute(parent, id, "setAlpha", alpha);
        } else {
            setIntAttribute(parent, id, "setImageAlpha", alpha);
        }
    }

    public static void setBackgroundColor(RemoteViews parent, int id, int color) {
        setIntAttribute(parent, id, "setBackgroundColor", color);
    }

    public static void setBackgroundResource(RemoteViews parent, int id, int color) {
        setIntAttribute(parent, id, "setBackgroundResource", color);
    }

    public static void setImageResource(RemoteViews parent, int id, int resId) {
        parent.setImageViewResource(id, resId);
    }

    public static void setColorFilter(RemoteViews parent, int id, int color) {
        setIntAttribute(parent, id, "setColorFilter", color);
    }

    public static void setTextSize(RemoteViews parent, int id, int dp) {
        // At API level 15 and below this does nothing, and the layout's own text size stays in
        // effect.
        if (Build.VERSION.SDK_INT > 15) {
            parent.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_DIP, dp);
        }
    }

    private static void setIntAttribute(RemoteViews view, int id, String methodName, int value) {
        view.setInt(id, methodName, value);
    }

    public static void setVisible(RemoteViews parent, int id, boolean visible) {
        // Hiding uses GONE, so the view also gives up its space in the layout.
        parent.setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
    }
}
