/*
 * Service whose start command pauses every widget host controller, unless the app recorded a
 * launch error; binding is not supported and returns null.
 */
package yo.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.runtime.AppLog;
import yo.host.AppHost;

public class WidgetUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		AppLog.debug("WidgetUpdateService.onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug("WidgetUpdateService.onStartCommand(), startId=" + startId);
		if(AppHost.getInstance().launchError != null) {
			AppLog.debug("WidgetUpdateService.onStartCommand() skipped because of launchException");
			// START_STICKY is returned on both paths, which asks the system to recreate the
			// service if it gets killed.
			return START_STICKY;
		}
		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		widgetHost.pauseControllers();
		return START_STICKY;
	}
}
