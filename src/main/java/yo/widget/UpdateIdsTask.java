/*
 * Holds a context and app widget ids; run() passes them to WidgetProvider.removeWidgets, so
 * running this task removes those widgets.
 */
package yo.widget;

import android.content.Context;

class UpdateIdsTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final int[] appWidgetIds;

    UpdateIdsTask(WidgetProvider provider, Context context, int[] appWidgetIds) {
        this.provider = provider;
        this.context = context;
        this.appWidgetIds = appWidgetIds;
    }

    public void run() {
        provider.removeWidgets(context, appWidgetIds);
    }
}
