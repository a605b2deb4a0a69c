package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Carries an options change for one widget id so that updateOptions can be run later; the options
 * Bundle is kept by reference.
 */
class AppWidgetOptionsUpdateTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;
    final Bundle options;

    AppWidgetOptionsUpdateTask(WidgetProvider o, Context c, AppWidgetManager manager1, int id, Bundle bundle) {
        provider = o;
        context = c;
        appWidgetManager = manager1;
        appWidgetId = id;
        options = bundle;
    }

    public void run() {
        provider.updateOptions(context, appWidgetManager, appWidgetId, options);
    }
}
