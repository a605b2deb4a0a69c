/*
 * Captures the arguments of a widget options change so that run() can later pass them unchanged to
 * WidgetProvider.updateOptions on whichever thread or queue executes the task.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

class AppWidgetOptionsUpdateTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;
    final Bundle options;

    AppWidgetOptionsUpdateTask(WidgetProvider provider, Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        this.provider = provider;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
    }

    public void run() {
        provider.updateOptions(context, appWidgetManager, appWidgetId, options);
    }
}
