package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Captures the arguments of a provider update call so that updateWidgets can be run later as a
 * Runnable.
 */
class AppWidgetUpdateTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int[] appWidgetIds;

    AppWidgetUpdateTask(WidgetProvider o, Context c, AppWidgetManager manager1, int[] list) {
        provider = o;
        context = c;
        appWidgetManager = manager1;
        appWidgetIds = list;
    }

    public void run() {
        provider.updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
