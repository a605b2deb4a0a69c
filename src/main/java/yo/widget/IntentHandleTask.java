/*
 * Holds a received intent with its context so that run() forwards both to
 * WidgetProvider.handleReceive when an executor runs it.
 */
package yo.widget;

import android.content.Context;
import android.content.Intent;

class IntentHandleTask implements Runnable {
    final WidgetProvider provider;
    final Context context;
    final Intent intent;

    IntentHandleTask(WidgetProvider provider, Context context, Intent intent) {
        this.provider = provider;
        this.context = context;
        this.intent = intent;
    }

    public void run() {
        provider.handleReceive(context, intent);
    }
}
