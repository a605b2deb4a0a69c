/*
 * Watches a content source for alarm changes and redraws the clock widget's remote views when a
 * change arrives.
 */
package yo.widget.clock;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.runtime.AppLog;

class AlarmsObserver extends ContentObserver {
    final ClockWidgetController controller;

    AlarmsObserver(ClockWidgetController clockWidgetController, Handler handler) {
        // The handler decides which thread receives onChange, so the redraw below runs on that
        // thread.
        super(handler);
        this.controller = clockWidgetController;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        AppLog.infoFormat("ClockWidgetController", "onAlarmsUpdated");
        // Any change triggers a full redraw, whatever the uri or selfChange flag says.
        this.controller.doUpdateRemoteViews();
    }
}
