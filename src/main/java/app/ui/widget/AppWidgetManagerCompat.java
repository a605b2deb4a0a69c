package app.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;

/**
 * Obtains the AppWidgetManager in a way that depends on the API level.
 */
public class AppWidgetManagerCompat
{
    public static AppWidgetManager getAppWidgetManager(Context context)
    {
        // Below API 21 the static getInstance is used; later levels ask the context for the system
        // service.
        if (Build.VERSION.SDK_INT < 21)
            return AppWidgetManager.getInstance(context);
        else
            return (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
    }
}
