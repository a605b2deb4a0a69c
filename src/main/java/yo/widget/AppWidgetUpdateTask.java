/*
 * Captures a provider, context, widget manager and an array of app widget ids so that run() can
 * later pass them, as given, to WidgetProvider.updateWidgets on whichever executor runs the task.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

class AppWidgetUpdateTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int[] appWidgetIds;

    AppWidgetUpdateTask(WidgetProvider provider, Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.provider = provider;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
    }

    public void run() {
        provider.updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
